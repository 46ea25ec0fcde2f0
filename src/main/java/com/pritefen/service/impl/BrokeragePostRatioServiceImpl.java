/*
 * Pages post commission ratios filtered by brokerage rule and converts the rows to view objects,
 * while the other methods pass single records to the MyBatis-Plus base service. The page runs
 * against the entity table and is then rebuilt as a page of PostRatioVO.
 */
package com.pritefen.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.entity.BrokeragePostRatio;
import com.pritefen.mapper.BrokeragePostRatioMapper;
import com.pritefen.service.IBrokeragePostRatioService;
import com.pritefen.vo.PostRatioVO;

import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 岗位提成比例 服务实现类.
 */
@Service
public class BrokeragePostRatioServiceImpl extends ServiceImpl<BrokeragePostRatioMapper, BrokeragePostRatio>
        implements IBrokeragePostRatioService {

    @Override
    public Page<PostRatioVO> selectPage(Page page, PostRatioVO query) {
        // The rule condition is added only when both query and its rule are non-null, so a null
        // query lists every ratio; the highest ids come first.
        IPage<BrokeragePostRatio> ratios = page(page, new LambdaQueryWrapper<BrokeragePostRatio>()
                .eq(query != null && query.getBrokerageRule() != null, BrokeragePostRatio::getBrokerageRule,
                        query == null ? null : query.getBrokerageRule())
                .orderByDesc(BrokeragePostRatio::getId));
        // Current page, size and total are carried over, so callers see the same paging as the
        // entity query; each record is copied property by property, matched by name.
        Page<PostRatioVO> result = new Page<>(ratios.getCurrent(), ratios.getSize(), ratios.getTotal());
        result.setRecords(ratios.getRecords().stream().map(x -> BeanUtil.copyProperties(x, PostRatioVO.class))
                .collect(Collectors.toList()));
        return result;
    }

    @Override
    public BrokeragePostRatio detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(BrokeragePostRatio entity) {
        return save(entity);
    }

    @Override
    public Boolean update(BrokeragePostRatio entity) {
        return updateById(entity);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }
}
