/*
 * Three BigDecimal totals of a bonus pool, carried together as one statistics result.
 */
package com.pritefen.vo;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 当前登录技术人员的奖金池统计: 转入总额、剩余总额、已抵扣总额.
 */
@Data
public class DeductionTechStatVO {
    private BigDecimal amount;
    private BigDecimal residueAmount;
    private BigDecimal deductionAmount;
}
