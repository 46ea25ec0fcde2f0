package com.pritefen.vo;

import com.pritefen.entity.FinanceClaim;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A claim with the claimer's name and the claimed order's number.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FinanceClaimVO extends FinanceClaim {

    private String claimName;

    private String orderId;
}
