package com.pritefen.enums;

/**
 * State of an invoice application; stored by name (待开票 is the column default on apply).
 */
public enum FinanceInvoiceState {
    待开票, 已开票, 作废
}
