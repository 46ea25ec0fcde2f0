package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * Money actually received by finance, to be claimed by orders.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FinanceRealFund extends BaseEntity {

    private BigDecimal amount;

    private Long creatorId;
}
