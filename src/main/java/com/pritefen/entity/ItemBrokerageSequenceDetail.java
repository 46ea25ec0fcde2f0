/*
 * Maps the part of one queue payout that comes from a single brokerage detail row, tying that part
 * to its item, user and payment.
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
 * 提成队列明细: 一笔发放中来自某个提成明细（及回款）的部分.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ItemBrokerageSequenceDetail extends BaseEntity {
    /**
     * Points at the ItemBrokerageSequence payout this part belongs to.
     */
    private Long sequenceId;
    /**
     * generalId and brokerageDetailId point at the brokerage rows this amount is drawn from.
     */
    private Long generalId;
    private Long itemId;
    private Long brokerageDetailId;
    private Long userId;
    /** 回款id */
    private Long paymentId;
    /** 业务类型 BrokerageBusiness */
    private String brokerageCate;
    /** 本次发放 */
    private BigDecimal brokerageAmount;
    /** 未发放 */
    private BigDecimal unsettledAmount;
}
