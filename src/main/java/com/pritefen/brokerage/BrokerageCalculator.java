package com.pritefen.brokerage;

import com.pritefen.brokerage.factory.BrokerageCalculateFactory;

import java.math.BigDecimal;

/**
 * theme:提成顶层引擎：区分是否市场类人员.
 */
public interface BrokerageCalculator extends BrokerageCalculateFactory {

    /**
     * 提前发放的提成比例计算.
     * @param actualAmount
     * @return
     */
    BigDecimal advanceAmount(BigDecimal actualAmount);


    /**
     * 参与提成就减去当次已经提前发放的提成.
     * @param actualAmount
     * @param advanceAmount
     * @return
     */
    BigDecimal residueAmount(BigDecimal actualAmount, BigDecimal advanceAmount);


}
