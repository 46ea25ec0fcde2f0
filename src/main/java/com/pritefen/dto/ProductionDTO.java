package com.pritefen.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * A product in an order's production bag, with its production fund.
 */
@Data
public class ProductionDTO {

    private Long id;

    private String production;

    private BigDecimal evaluateAmount;

    private Long productionFundId;

    private BigDecimal realAmount;
}
