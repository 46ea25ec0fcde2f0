/*
 * Service contract over SortedDepartment rows: CRUD plus a dropdown list of the departments of one
 * business type.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.common.PullDownModel;
import com.pritefen.entity.SortedDepartment;

import java.util.List;

/**
 * Departments of the round-robin allotment.
 */
public interface ISortedDepartmentService extends IService<SortedDepartment> {

    Page<SortedDepartment> selectPage(Page page, SortedDepartment sortedDepartment);

    SortedDepartment detail(Long id);

    Boolean add(SortedDepartment sortedDepartment);

    Boolean update(SortedDepartment sortedDepartment);

    Boolean delete(Long id);

    /**
     * Returns id and name pairs as PullDownModel for the given business type.
     */
    List<PullDownModel> simpleAll(String businessType);
}
