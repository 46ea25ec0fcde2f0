/*
 * Holds the fixed factors of the brokerage calculations as BigDecimal constants. The decimal
 * factors are built from strings, so 0.3, 0.001 and the like are exact; a double argument would
 * carry binary rounding error into every product.
 */
package com.pritefen.brokerage.constants;

import java.math.BigDecimal;

/**
 * 提成计算用到的固定系数.
 */
public class BrokerageMsg {

    /** 一年的月数. */
    public static final BigDecimal MONTH_OF_YEAR = new BigDecimal(12);

    /** 客户经理预提占预计提成的比例（预计1000预提300）. */
    public static final BigDecimal MARKETER_AHEAD_SCALE = new BigDecimal("0.3");

    /** 营销主管个人签单提成的默认发放比例. */
    public static final BigDecimal SUPERVISOR_DEFAULT_BROKERAGE_SCALE = new BigDecimal("0.5");

    /** 营销主管团队提成的固定发放部分; 团队达标时另一半也发放（翻倍）. */
    public static final BigDecimal SUPERVISOR_BROKERAGE_SCALE = new BigDecimal("0.5");

    /** 市场部经理培养团队数少于4个时的培养系数. */
    public static final BigDecimal CULTIVATE_LOW_4 = new BigDecimal("0.001");

    /** 市场部经理培养团队数4到6个时的培养系数. */
    public static final BigDecimal CULTIVATE_4_6 = new BigDecimal("0.002");

    /** 市场部经理培养团队数多于6个时的培养系数. */
    public static final BigDecimal CULTIVATE_HIGH_6 = new BigDecimal("0.003");

    /** 培养提成中总是发放的部分. */
    public static final BigDecimal MANAGER_FLOAT_RATIO_2 = new BigDecimal("0.2");

    /** 培养提成中团队达标才发放的部分. */
    public static final BigDecimal MANAGER_FLOAT_RATIO_8 = new BigDecimal("0.8");

    /** 参与人员（技术人员）提成占合同金额的整体比例. */
    public static final BigDecimal PARTICIPANT_BROKERAGE_PERCENTAGE = new BigDecimal("0.1");

    /** 技术人员每月默认预提金额（无个人基数时）. */
    public static final BigDecimal NON_MARKETER_MONTH_BROKERAGE = new BigDecimal(1000);

    /**
     * The constructor is private, so the class only holds constants and is never instantiated.
     */
    private BrokerageMsg() {
    }
}
