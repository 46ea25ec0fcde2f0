package com.pritefen.vo;

import com.pritefen.entity.FinanceRealFund;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * A received fund with its creator's name and the amounts claimed and left.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FinanceRealFundVO extends FinanceRealFund {

    private String creatorName;

    private BigDecimal claimAmount;

    private BigDecimal notClaimAmount;
}
