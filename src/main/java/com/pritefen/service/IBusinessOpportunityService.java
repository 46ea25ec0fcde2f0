/*
 * Declares the service contract for BusinessOpportunity records on top of MyBatis-Plus IService.
 * Paging filters by a BusinessOpportunityVO plus a separate manager name, and a DTO-based manager
 * change is declared alongside the CRUD methods.
 */
package com.pritefen.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.pritefen.dto.BusinessOpportunityDTO;
import com.pritefen.entity.BusinessOpportunity;
import com.pritefen.vo.BusinessOpportunityVO;

public interface IBusinessOpportunityService extends IService<BusinessOpportunity> {

    /**
     * managerName is a separate String argument, not a field read from the VO filter.
     */
    Page<BusinessOpportunityVO> selectPage(Page page, BusinessOpportunityVO query, String managerName);

    BusinessOpportunity detail(Long id);

    Boolean add(BusinessOpportunity entity);

    Boolean update(BusinessOpportunity entity);

    Boolean delete(Long id);

    /**
     * Takes a BusinessOpportunityDTO instead of the entity used by add and update.
     */
    Boolean changeManager(BusinessOpportunityDTO dto);
}
