package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An invoice application of an order fund, issued or voided by finance.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FinanceInvoice extends BaseEntity {

    private Long orderFundId;

    /** FinanceInvoiceState name */
    private String state;

    private Long applyId;

    private Long checkerId;

    private Long makerId;
}
