package com.pritefen.dto;

import java.time.LocalDate;

import lombok.Builder;

/**
 * 工资纠错功能 - 点击结算入参
 *
 */
@Builder
public class SalarySettleDTO {
    /**
     * 需要重新结算的起始时间
     */
    private LocalDate startDate;

    /**
     * 需要重新结算的终止时间
     */
    private LocalDate endDate;

    /**
     * 需要重新结算对应的用户ID
     */
    private Long userId;

    /**
     * 需要结算的工资月份
     */
    private Integer month;
}
