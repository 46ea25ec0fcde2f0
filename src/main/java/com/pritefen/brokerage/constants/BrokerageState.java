package com.pritefen.brokerage.constants;

/**
 * 提成状态（总表的客户经理状态与参与人状态）; 编码与常量名相同.
 */
public enum BrokerageState {
    /** 未开始 */
    NOT_START,
    /** 预估中 */
    PREDICTING,
    /** 已预估 */
    PREDICTED,
    /** 待预提 */
    TO_PREDICTING,
    /** 回款中 */
    NOT_PAYMENT,
    /** 待结算 */
    NOT_SETTLE,
    /** 已关闭 */
    CLOSED;

    public String getCode() {
        return name();
    }
}
