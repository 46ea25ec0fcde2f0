package com.pritefen.vo;

import com.pritefen.enums.MainBusinessEnum;
import com.pritefen.enums.ProductionEnum;
import lombok.Data;

import java.math.BigDecimal;

/**
 * A product's fund query (business, report number, type) answered with the amount paid.
 */
@Data
public class ProductionFundVO {

    private MainBusinessEnum businessType;

    private Long businessId;

    private String reportNo;

    private ProductionEnum productionType;

    private BigDecimal realAmount;
}
