/*
 * Brokerage modes whose codes are their own constant names.
 */
package com.pritefen.brokerage.constants;

/**
 * 提成方式: 个人提成、团队分成; 编码与常量名相同.
 */
public enum BrokerageMode {
    PERSONAL,
    TEAM_SHARE;

    public String getCode() {
        return name();
    }
}
