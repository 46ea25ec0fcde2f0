package com.pritefen.enums;

/**
 * State of a product check or of a finance check; stored by name.
 */
public enum ReportStatus {
    不审, 待审核, 审核通过, 审核不通过
}
