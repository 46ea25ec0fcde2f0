/*
 * Per-user base for the monthly default accrual; NON_MARKETER_MONTH_BROKERAGE is named as the
 * amount used when a user has none.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 技术人员每月默认预提的提成基数.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrokerageBaseAmount extends BaseEntity {
    private Long userId;
    private BigDecimal baseAmount;
}
