package com.pritefen.brokerage;

import com.pritefen.bo.BrokerageDetailBO;
import com.pritefen.dto.ParticipantSettleDTO;
import com.pritefen.entity.ItemBrokerageDetail;

import java.math.BigDecimal;
import java.util.List;

/**
 * theme:这里是市场人员换非市场人员的提成计算.
 *
 */
public interface NonMarketerMarketerBrokerageCalculator extends BrokerageCalculator {

    /**
     * 每月预估提成.
     * @param brokerageDetailBo
     * @return
     */
    ItemBrokerageDetail predictAmount(BrokerageDetailBO brokerageDetailBo);
    /**
     * 提成明细每月总结算.
     * @return List<ItemBrokerageDetail>
     */
    List<ItemBrokerageDetail> actualAmount(ParticipantSettleDTO participantMonthlyBrokerage);

    /**
     * 提前预发提成金额.
     * @param advancePaymentsNum
     * @return
     */
    BigDecimal aheadAmount(Long advancePaymentsNum);

    /**
     * 每月发起业绩预发总额.
     * @return
     */
    BigDecimal advanceTotalAmount();

    /**
     * 预发最大次数.
     * @return
     */
    int advanceTimes();


}
