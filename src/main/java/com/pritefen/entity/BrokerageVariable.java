/*
 * A leader's team brokerage from one payment, tied to the user and to the team detail row it
 * belongs to.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 领导（营销主管、市场部经理）按一笔回款的团队提成: 已发放与待补偿部分.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrokerageVariable extends BaseEntity {
    private Long paymentId;
    private Long userId;
    /** 团队提成明细id */
    private Long brokerageDetailId;
    /** 营销主管 / 市场部经理 */
    private String userType;
    /**
     * brokerageAmount is the whole amount; settledAmount is the part paid out, and unsettledAmount
     * is the part still awaiting compensation.
     */
    private BigDecimal brokerageAmount;
    private BigDecimal settledAmount;
    private BigDecimal unsettledAmount;
}
