/*
 * Brokerage rules, each with a code equal to its constant name; brokerageRule maps a stored code
 * back to its rule.
 */
package com.pritefen.brokerage.constants;

/**
 * 提成规则: 客户经理、营销主管、市场部经理、其他参与人员（技术人员）.
 */
public enum BrokerageRule {
    LAND_MARKETER_RULE("LAND_MARKETER_RULE"),
    LAND_SUPERVISOR_RULE("LAND_SUPERVISOR_RULE"),
    LAND_MANAGER_RULE("LAND_MANAGER_RULE"),
    LAND_OTHER_RULE("LAND_OTHER_RULE");

    private final String code;

    BrokerageRule(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取规则; 未知编码返回 null.
     */
    public static BrokerageRule brokerageRule(String code) {
        // Scans the four rules in order. A null or unmatched code matches none and yields null,
        // because equals is called on the rule's code and not on the argument.
        for (BrokerageRule rule : values()) {
            if (rule.code.equals(code)) {
                return rule;
            }
        }
        return null;
    }
}
