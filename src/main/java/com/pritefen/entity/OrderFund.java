package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * The fund record of an order (business): amount receivable and amount claimed so far.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OrderFund extends BaseEntity {

    /** MainBusinessEnum name */
    private String businessType;

    private Long businessId;

    private BigDecimal amount;

    private BigDecimal realAmount;
}
