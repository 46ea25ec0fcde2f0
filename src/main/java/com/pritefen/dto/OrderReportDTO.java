package com.pritefen.dto;

import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

/**
 * An order's claim on a received fund (financeFundId): the amount claimed this time, the order's
 * real amount, and its reports with the amounts allotted to them.
 */
@Data
public class OrderReportDTO {

    /** order number */
    private String orderId;

    private Long orderFundId;

    private Long financeFundId;

    private BigDecimal thisTimeAmount;

    private BigDecimal realAmount;

    private List<ReportDTO> reports;
}
