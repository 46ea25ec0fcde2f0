package com.pritefen.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.pritefen.entity.ProductionOutWarehouse;
import com.pritefen.vo.ProductionOutWarehouseApplyVO;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Mapper of production_out_warehouse.
 */
public interface ProductionOutWarehouseMapper extends BaseMapper<ProductionOutWarehouse> {

    /** applications of a product, of one business type when businessType is given */
    List<ProductionOutWarehouseApplyVO> getList(@Param("businessType") String businessType, @Param("productionId") Long productionId);
}
