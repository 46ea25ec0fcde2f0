package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.SortedDepartment;
import com.pritefen.common.PullDownModel;

import java.util.List;

/**
 * Round-robin departments; custom queries in mapper/SortedDepartmentMapper.xml.
 */
public interface SortedDepartmentMapper extends BaseMapper<SortedDepartment> {

    /** the departments (id, name) of the business type, in turn order */
    List<PullDownModel> simpleAll(String businessType);
}
