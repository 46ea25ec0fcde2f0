package com.pritefen.vo;

import com.pritefen.entity.ProductionOutWarehouse;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An out-warehouse application with its product's type and name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProductionOutWarehouseApplyVO extends ProductionOutWarehouse {

    private String production;

    private String name;
}
