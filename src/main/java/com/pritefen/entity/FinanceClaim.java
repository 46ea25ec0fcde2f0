package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * A part of a received fund claimed for an order fund.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FinanceClaim extends BaseEntity {

    private Long realFundId;

    private Long orderFundId;

    private BigDecimal claimAmount;

    /** user who claimed */
    private Long claimId;

    private LocalDateTime claimDatetime;
}
