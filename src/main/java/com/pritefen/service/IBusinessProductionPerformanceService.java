/*
 * Declares the service contract for BusinessProductionPerformance records, extending MyBatis-Plus
 * IService with paging, lookup by id, Boolean-returning add, update and delete, and a lookup by
 * report number.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.entity.BusinessProductionPerformance;

public interface IBusinessProductionPerformanceService extends IService<BusinessProductionPerformance> {

    Page<BusinessProductionPerformance> selectPage(Page page, BusinessProductionPerformance query);

    BusinessProductionPerformance detail(Long id);

    Boolean add(BusinessProductionPerformance entity);

    Boolean update(BusinessProductionPerformance entity);

    Boolean delete(Long id);

    /**
     * Keyed by a String report number instead of the Long id, and returns a single entity rather
     * than a list.
     */
    BusinessProductionPerformance getByReportNo(String reportNo);
}
