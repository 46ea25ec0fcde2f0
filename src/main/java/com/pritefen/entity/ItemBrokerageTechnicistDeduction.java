/*
 * Maps the amount drawn from one bonus pool row to offset one queue payout.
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
 * 奖金池抵扣: 奖金池一行对一笔队列（默认预提或一次性结算）的抵扣金额.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ItemBrokerageTechnicistDeduction extends BaseEntity {
    /**
     * Points at the ItemBrokerageTechnicist pool row drawn from, while brokerageSequenceId names
     * the payout it offsets.
     */
    private Long brokerageTechnicistId;
    private Long brokerageSequenceId;
    private BigDecimal deductionAmount;
}
