package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.dto.ReportDTO;
import com.pritefen.entity.ProductionFund;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Mapper of production_fund.
 */
public interface ProductionFundMapper extends BaseMapper<ProductionFund> {

    /** the products of the order fund's business, each with its production fund of that order fund */
    List<ReportDTO> getProductionFundByOrderFundId(@Param("orderFundId") Long orderFundId);
}
