/*
 * Maps one payout in the brokerage queue: an amount paid to a user, tagged with its business type
 * and placed in a year and month.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

/**
 * 提成队列: 一个人某月的一笔发放（项目结算、默认预提、一次性结算、转入奖金池）.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ItemBrokerageSequence extends BaseEntity {
    /**
     * The user who receives the payout.
     */
    private Long userId;
    /** 金额 */
    private BigDecimal brokerageAmount;
    /** 业务类型 BrokerageBusiness */
    private String cate;
    /** 所属, 如 [2024-5]薪资 */
    private String embody;
    private String remark;
    /**
     * Year and month give the period the payout is counted in.
     */
    private Integer year;
    private Integer month;
}
