/*
 * MyBatis-Plus mapper for BusinessOpportunity: BaseMapper covers CRUD, and one page query returns
 * BusinessOpportunityVO rows.
 */
package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.pritefen.entity.BusinessOpportunity;
import com.pritefen.vo.BusinessOpportunityVO;
import org.apache.ibatis.annotations.Param;

/**
 * Business opportunities.
 */
public interface BusinessOpportunityMapper extends BaseMapper<BusinessOpportunity> {

    /**
     * managerName travels as its own named parameter beside the vo filter rather than as a field
     * of it.
     */
    Page<BusinessOpportunityVO> getPage(Page page, @Param("vo") BusinessOpportunityVO vo, @Param("managerName") String managerName);
}
