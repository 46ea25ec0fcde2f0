/*
 * Maps one transfer of an item's brokerage into a technician's bonus pool, and what is left of it
 * after deductions.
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
 * 技术人员个人提成奖金池: 一个项目转入的提成及其抵扣后的剩余.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ItemBrokerageTechnicist extends BaseEntity {
    /**
     * Owner of the pool row, and the item whose brokerage was moved in.
     */
    private Long userId;
    private Long itemId;
    /** 转入的提成队列id */
    private Long sequenceId;
    /** 转入金额 */
    private BigDecimal amount;
    /** 剩余金额 */
    private BigDecimal residueAmount;
}
