package com.pritefen.enums;

/**
 * What a business reply answers; the name is stored in BusinessReply.bizType.
 */
public enum BusinessReplyEnum {

    MARKET_VISIT_REPLY("拜访回复"),

    MARKET_LOG_REPLY("日志回复");

    private final String name;

    BusinessReplyEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
