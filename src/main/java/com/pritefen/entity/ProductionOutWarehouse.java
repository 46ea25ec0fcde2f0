package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An application to take a product out of the warehouse; finance checks it and the product's
 * warehouse-out marks it used.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProductionOutWarehouse extends BaseEntity {

    /** MainBusinessEnum name */
    private String businessType;

    private Long productionId;

    private String reportNo;

    /** ReportStatus name */
    private String financeCheckState;

    private Boolean productionOut;
}
