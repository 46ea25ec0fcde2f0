package com.pritefen.enums;

/**
 * Main business types that run through a workflow; the code equals the constant name, so a stored
 * code can be read back with valueOf.
 */
public enum MainBusinessEnum {

    MAJOR_BUSINESS("MAJOR_BUSINESS", "大中型业务");

    private final String code;

    private final String msg;

    MainBusinessEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
