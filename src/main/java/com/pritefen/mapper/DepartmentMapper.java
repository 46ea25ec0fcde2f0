package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.Department;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.vo.DepartmentVO;
import org.apache.ibatis.annotations.Param;

/**
 * Departments; custom queries in mapper/DepartmentMapper.xml.
 */
public interface DepartmentMapper extends BaseMapper<Department> {

    /** departments with their leader's name, filtered by id, name (partial), superior and leader */
    Page<DepartmentVO> getPage(Page<DepartmentVO> page, @Param("q") Department q);
}
