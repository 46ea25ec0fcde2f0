package com.pritefen.enums;

/**
 * Kinds of operation, for operation logs and brokerage triggers.
 */
public enum OperationTypeEnum {
    ADD,
    EDIT,
    DELETE,
    CHANGE,
    SETTLE,
    DEFAULT_OP;

    public String getCode() {
        return name();
    }
}
