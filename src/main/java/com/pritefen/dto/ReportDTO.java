package com.pritefen.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * A report of an order: as a fund row, one product (id) with its production fund and the real
 * amount allotted to it; in a production bag, a report number with its products.
 */
@Data
public class ReportDTO {

    /** product id */
    private Long id;

    private String reportNo;

    /** ProductionEnum name */
    private String production;

    private BigDecimal evaluateAmount;

    private Long productionFundId;

    private BigDecimal realAmount;

    private List<ProductionDTO> productions;
}
