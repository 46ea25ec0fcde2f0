/*
 * Maps one payment received for an item.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 项目回款; 记录时间(created)即回款时间.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PaymentCollection extends BaseEntity {
    private Long itemId;
    /**
     * Amount received, held as a Double.
     */
    private Double amount;
}
