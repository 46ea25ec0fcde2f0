package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * The fund of one product of an order (business id, report number as sub id, product type):
 * standard amount by valuation band and amount received.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ProductionFund extends BaseEntity {

    /** MainBusinessEnum name */
    private String businessType;

    private Long businessId;

    /** report number */
    private String businessSubId;

    /** ProductionEnum name */
    private String productionType;

    private Long orderFundId;

    private BigDecimal evaluateAmount;

    private BigDecimal standardAmount;

    private BigDecimal realAmount;
}
