/*
 * Defines how a brokerage calculator is obtained for a given brokerage rule.
 */
package com.pritefen.brokerage.factory;

import com.pritefen.brokerage.BrokerageCalculator;
import com.pritefen.brokerage.constants.BrokerageRule;

/**
 * 提成计算工厂接口
 */
public interface BrokerageCalculateFactory {

    BrokerageCalculator getCalculator(BrokerageRule rule);

}
