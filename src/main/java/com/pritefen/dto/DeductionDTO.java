/*
 * Pairs a default accrual queue id with the amount still to deduct.
 */
package com.pritefen.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 尚未抵扣完的默认预提队列及其未抵扣金额.
 */
@Data
public class DeductionDTO {
    private Long sequenceId;
    private BigDecimal notDeduAmount;
}
