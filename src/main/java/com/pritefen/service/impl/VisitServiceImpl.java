/*
 * Handles visit records. Paging, detail and list go to custom mapper queries that take the visit
 * filter and, for page and list, a keyword, while add, update and delete use the inherited
 * single-table save, update-by-id and remove-by-id.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.Visit;
import com.pritefen.mapper.VisitMapper;
import com.pritefen.service.IVisitService;
import com.pritefen.vo.VisitVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * 服务实现类
 *
 */
@Service
public class VisitServiceImpl extends ServiceImpl<VisitMapper, Visit> implements IVisitService {

    @Autowired
    private VisitMapper visitMapper;

    @Override
    public Page<VisitVO> selectPage(Page page, VisitVO visit,String keyword) {
        return visitMapper.page(page, visit,keyword);
    }

    @Override
    public VisitVO detail(Long id) {
        return this.visitMapper.detail(id);
    }

    @Override
    public Boolean add(Visit visit) {
        return this.save(visit);
    }

    @Override
    public Boolean update(Visit visit) {
        return this.updateById(visit);
    }

    @Override
    public Boolean delete(Long id) {
        return this.removeById(id);
    }

    @Override
    public List<VisitVO> getList(VisitVO visit,String keyword) {
        // Uses the same filter and keyword as selectPage but without a page argument.
        return this.visitMapper.getList(visit,keyword);
    }
}
