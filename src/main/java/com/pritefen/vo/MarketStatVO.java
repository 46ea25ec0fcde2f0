/*
 * Payment totals of one staff member, plus the team's yearly total, returned as market statistics.
 */
package com.pritefen.vo;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 市场统计: 员工本月、本年回款与团队本年回款.
 */
@Data
public class MarketStatVO {
    private Long userId;
    private BigDecimal currentMonthPayment;
    private BigDecimal currentYearPayment;
    private BigDecimal currentYearTeamPayment;
}
