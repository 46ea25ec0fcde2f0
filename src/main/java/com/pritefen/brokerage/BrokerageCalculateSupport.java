/*
 * Shared base for brokerage calculation: it maps a BrokerageRule to one of two injected handler
 * beans, forwards status checks to the injected BrokerageValidator, and decides whether a payment
 * total meets a target pro-rated to the current month. Each of the three target checks computes
 * the same threshold: the yearly target divided by BrokerageMsg.MONTH_OF_YEAR to two places, times
 * the month from DateUtils.getMonth on the current date. The validator then compares the payment
 * with it, and a zero target yields FALSE. It also supplies default advance and residue amounts,
 * which together leave nothing owed after the advance.
 */
package com.pritefen.brokerage;

import com.pritefen.bo.BrokerageDetailBO;
import com.pritefen.brokerage.constants.BrokerageMsg;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.brokerage.factory.BrokerageCalculateFactory;
import com.pritefen.brokerage.handler.LandMarketerBrokerageHandler;
import com.pritefen.brokerage.handler.LandNonMarketerBrokerageHandler;
import com.pritefen.brokerage.validator.BrokerageValidator;
import com.pritefen.utils.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class BrokerageCalculateSupport implements BrokerageCalculateFactory,BrokerageCalculator {

    private static final Logger log = LoggerFactory.getLogger(BrokerageCalculateSupport.class);

    @Autowired
    private BrokerageValidator brokerageValidator;

    /**
     * 市场人员提成处理.
     */
    @Autowired
    @Qualifier("landMarketerBrokerageHandler")
    private LandMarketerBrokerageHandler landMarketerBrokerageHandler;

    /**
     * 非市场人员（技术人员）提成处理.
     */
    @Autowired
    @Qualifier("landNonMarketerBrokerageHandler")
    private LandNonMarketerBrokerageHandler landNonMarketerBrokerageHandler;


    /**
     * 按提成规则取对应的处理器.
     * @param rule
     * @return
     */
    @Override
    public BrokerageCalculator getCalculator(BrokerageRule rule) {
        // A null rule throws NullPointerException at the switch, and any rule without a case falls
        // through to return null, so callers must handle a null calculator.
        switch (rule) {
            case LAND_MARKETER_RULE:
                return landMarketerBrokerageHandler;
            case LAND_OTHER_RULE:
                return landNonMarketerBrokerageHandler;
        }
        return null;
    }

    /**
     * 校验提成状态.
     * @param brokerageDetailBo
     */
    protected void checkItemBrokerageStatus(BrokerageDetailBO brokerageDetailBo) {
        brokerageValidator.checkItemBrokerageStatus(brokerageDetailBo);
    }

    /**
     * 系统ITEM参与人员订单预估提成场景状态校验.
     * @param brokerageStatus 预估或者结算
     */
    public void checkItemBrokerageStatusOnParticipantPredict(String brokerageStatus) {
        // These four public checks differ only in which validator method they call, one for each
        // participant or marketer, predict or settle scenario.
        brokerageValidator.checkItemBrokerageStatusOnParticipantPredict(brokerageStatus);
    }

    /**
     * 系统ITEM市场人员订单预估提成场景状态校验.
     * @param brokerageStatus 预估或者结算
     */
    public void checkItemBrokerageStatusOnMarketerPredict(String brokerageStatus) {
        brokerageValidator.checkItemBrokerageStatusOnMarketerPredict(brokerageStatus);
    }

    /**
     * 系统ITEM参与人员订单结算提成场景状态校验.
     * @param brokerageStatus 预估或者结算
     */
    public void checkItemBrokerageStatusOnParticipantSettle(String brokerageStatus) {
        brokerageValidator.checkItemBrokerageStatusOnParticipantSettle(brokerageStatus);
    }

    /**
     * 系统ITEM市场人员订单结算提成场景状态校验.
     * @param brokerageStatus 预估或者结算
     */
    public void checkItemBrokerageStatusOnMarketerSettle(String brokerageStatus) {
        brokerageValidator.checkItemBrokerageStatusOnMarketerSettle(brokerageStatus);
    }

    /**
     * 校验用户当前业绩是否达标：当前业绩 >= 全年业绩目标/12*当前月份.
     * 全年业绩目标为0时视为不达标.
     */
    protected Boolean checkMarketerPredictBrokerage(BrokerageDetailBO brokerageDetailBo) {
        // A zero target is treated as not met and returns FALSE before any division, while a null
        // target throws NullPointerException at compareTo.
        @NotNull BigDecimal paymentTarget = brokerageDetailBo.getPaymentTarget();
        if (paymentTarget.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal currentPayment = brokerageDetailBo.getCurrentPayment();
            // Rounding the monthly share before multiplying can shift the bar: assuming
            // MONTH_OF_YEAR is 12, a yearly target of 1000 gives 83.33, so if getMonth yields 3
            // the bar is 249.99 rather than 250.
            BigDecimal avgMonthTarget = paymentTarget.divide(BrokerageMsg.MONTH_OF_YEAR, 2, RoundingMode.HALF_UP);
            // The result depends on the clock, so the same inputs can pass or fail depending on
            // the month the check runs in.
            int month = DateUtils.getMonth(new Date());
            BigDecimal brokerageTarget = avgMonthTarget.multiply(new BigDecimal(month));
            return brokerageValidator.checkMarketerPredictBrokerage(currentPayment, brokerageTarget);
        }
        return Boolean.FALSE;
    }

    /**
     * 核查团队提成结算 实际业绩是否达标（当前业绩 >= 全年业绩目标/12*当前月份）.
     * @param teamCurrentYearPayment
     * @param teamPaymentTarget
     * @return
     */
    public Boolean checkTeamMonthlyPayment(BigDecimal teamCurrentYearPayment,BigDecimal teamPaymentTarget){
        // teamPaymentTarget must be non-null, while teamCurrentYearPayment is passed to the
        // validator unchecked.
        if (teamPaymentTarget.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal avgMonthTarget = teamPaymentTarget.divide(BrokerageMsg.MONTH_OF_YEAR, 2, RoundingMode.HALF_UP);
            int month = DateUtils.getMonth(new Date());
            BigDecimal brokerageTarget = avgMonthTarget.multiply(new BigDecimal(month));
            return brokerageValidator.checkMarketerPredictBrokerage(teamCurrentYearPayment, brokerageTarget);
        }
        return Boolean.FALSE;
    }

    public Boolean checkMarketerPredictBrokerage(BigDecimal paymentDone,BigDecimal paymentTarget){
        if (paymentTarget.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal avgMonthTarget = paymentTarget.divide(BrokerageMsg.MONTH_OF_YEAR, 2, RoundingMode.HALF_UP);
            int month = DateUtils.getMonth(new Date());
            BigDecimal brokerageTarget = avgMonthTarget.multiply(new BigDecimal(month));
            return brokerageValidator.checkMarketerPredictBrokerage(paymentDone, brokerageTarget);
        }
        return Boolean.FALSE;
    }

    /**
     * 实际提成减去已提前发放的提成.
     *
     * @param actualAmount
     * @param advanceAmount
     * @return
     */
    @Override
    public BigDecimal residueAmount(BigDecimal actualAmount, BigDecimal advanceAmount) {
        // With the default advanceAmount the advance equals the actual amount, so for an actual of
        // 500 the residue is 0; a larger advance yields a negative residue.
        return actualAmount.subtract(advanceAmount);
    }

    /**
     * 默认全额提前发放.
     * @param actualAmount
     * @return
     */
    @Override
    public BigDecimal advanceAmount(BigDecimal actualAmount) {
        // Returns the very instance it receives, so the whole amount is paid ahead unless a
        // subclass overrides this.
        return actualAmount;
    }


}
