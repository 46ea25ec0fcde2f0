package com.pritefen.enums;

/**
 * Product types of a major order; stored by name.
 */
public enum ProductionEnum {

    STATEMENT("价值说明"),
    LETTER("估价函"),
    REPORT("估价报告");

    private final String msg;

    ProductionEnum(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
