/*
 * Manages sorted-department records, using the MyBatis-Plus base service for paging and CRUD and a
 * custom mapper query for pull-down options by business type.
 */
package com.pritefen.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.pritefen.common.PullDownModel;
import com.pritefen.entity.SortedDepartment;
import com.pritefen.mapper.SortedDepartmentMapper;
import com.pritefen.service.ISortedDepartmentService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
public class SortedDepartmentServiceImpl extends ServiceImpl<SortedDepartmentMapper, SortedDepartment> implements ISortedDepartmentService {

    @Autowired
    private SortedDepartmentMapper sortedDepartmentMapper;

    @Override
    public Page<SortedDepartment> selectPage(Page page, SortedDepartment sortedDepartment) {
        // Non-null fields of the probe entity become equality conditions on the page query.
        return page(page, new QueryWrapper<>(sortedDepartment));
    }

    @Override
    public SortedDepartment detail(Long id) {
        return getById(id);
    }

    @Override
    public Boolean add(SortedDepartment sortedDepartment) {
        return save(sortedDepartment);
    }

    @Override
    public Boolean update(SortedDepartment sortedDepartment) {
        return updateById(sortedDepartment);
    }

    @Override
    public Boolean delete(Long id) {
        return removeById(id);
    }


    @Override
    public List<PullDownModel> simpleAll(String businessType){
        return sortedDepartmentMapper.simpleAll(businessType);
    }
}
