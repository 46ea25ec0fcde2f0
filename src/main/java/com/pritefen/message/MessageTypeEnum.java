/*
 * Message kinds, each with a code and a display name.
 */
package com.pritefen.message;

/**
 * 消息类型枚举
 *
 */
public enum MessageTypeEnum {

    /**
     * 点击结算推送消息
     */
    SETTLE("SETTLE","提成结算"),

    /**
     * 参与者项目评价提醒
     */
    EVALUATE_REMIND("EVALUATE_REMIND","评价提醒"),

    /**
     * 业务消息回复
     */
    BUSINESS("BUSINESS","业务消息");
    private String  name;
    private String code;

    public String getName() {
        return name;
    }

    /**
     * The arguments arrive as code then name, opposite to the field order, and only name has a
     * getter.
     */
    MessageTypeEnum(String code,String name){
        this.name = name;
        this.code = code;
    }
}
