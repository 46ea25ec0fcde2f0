package com.pritefen.brokerage;

import com.pritefen.bo.BrokerageDetailBO;
import com.pritefen.bo.LeaderRatioBO;
import com.pritefen.entity.BrokerageVariable;
import com.pritefen.entity.ItemBrokerageDetail;
import com.pritefen.entity.PaymentCollection;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * theme:市场人员（客户经理、营销主管、市场部经理）的提成计算.
 */
public interface MarketerBrokerageCalculator extends BrokerageCalculator {

    /** 客户经理预计个人提成. */
    BrokerageDetailBO predictPersonalAmount(BrokerageDetailBO bo);

    /** 预计提成中可预提的金额. */
    BigDecimal aheadAmount(BigDecimal predictAmount);

    /** 领导的预计团队提成明细. */
    Set<ItemBrokerageDetail> predictTeamShareAmount(BrokerageDetailBO bo, Set<LeaderRatioBO> leaderRatioBOSet);

    /** 团队提成明细的实际提成. */
    BigDecimal actualTeamShareAmount(ItemBrokerageDetail itemBrokerageDetail);

    /** 营销主管预计个人提成. */
    BrokerageDetailBO supervisorPersonalAmount(BrokerageDetailBO bo);

    /** 营销主管预计团队提成. */
    BigDecimal supervisorAmount(BigDecimal signAmount, Long supervisorId, BigDecimal postRatio, BigDecimal ratio);

    /** 市场部经理预计个人提成. */
    BrokerageDetailBO managerPersonalAmount(BrokerageDetailBO bo);

    /** 营销主管回款结算. */
    BrokerageVariable supervisorSettle(Long paymentId, BigDecimal paymentAmount, Long supervisorId,
                                       BigDecimal postRatio, BigDecimal ratio);

    /** 市场部经理回款结算. */
    BrokerageVariable managerSettle(Long paymentId, BigDecimal paymentAmount, Long marketerId, Long managerId,
                                    BigDecimal postRatio);

    /** 市场部经理按签单金额的提成. */
    BigDecimal managerAmount(BigDecimal signAmount, Long marketerId, Long managerId, BigDecimal postRatio);

    /** 按新的个人提成重算团队提成明细. */
    List<ItemBrokerageDetail> updateTeamShareAmount(List<ItemBrokerageDetail> list, BrokerageDetailBO bo);

    /** 客户经理按一笔回款的提成. */
    BigDecimal marketerPaymentAmount(PaymentCollection paymentCollection, BigDecimal ratio);

    /** 实际提成. */
    BigDecimal actualAmount(BigDecimal predictAmount);
}
