/*
 * Guards brokerage (提成) operations with status and amount checks. The predict checks reject only
 * the CLOSED status. The settle checks reject every status except NOT_SETTLE, so the settle checks
 * are stricter. Status failures are passed to throwBusinessException with an ErrorCode. Only
 * checkMarketerPredictBrokerage reports its result as a Boolean and a log line instead.
 */
package com.pritefen.brokerage.validator;

import cn.hutool.core.util.StrUtil;

import com.pritefen.bo.BrokerageDetailBO;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.brokerage.constants.BrokerageState;
import com.pritefen.exception.ErrorCode;

import java.math.BigDecimal;

import lombok.extern.slf4j.Slf4j;

import static com.pritefen.exception.ErrorCode.*;

/**
 * 提成检验器
 *
 */
@Slf4j
public class BrokerageValidator {

    /**
     * 检查当前项目是否适配预提规则
     * 如果当前可提成值小于目标金额，则适配失败
     * @param brokerageCurrent 当前可提成值
     * @param brokerageTarget 目标值
     * @return true-适配成功
     */
    public Boolean checkMarketerPredictBrokerage(BigDecimal brokerageCurrent, BigDecimal brokerageTarget) {
        // BigDecimal.compareTo ignores scale, so 100.0 against 100.00 counts as equal and passes.
        // Current 80 against target 100 yields -1 and fails. A null current value makes compareTo
        // throw NullPointerException.
        if (brokerageCurrent.compareTo(brokerageTarget) == -1) {
            log.info(ErrorCode.BROKERAGE_ITEM_STATE_ERROR2.getErrorMsg());
            return false;
        }
        return true;
    }

    /**
     * 校验 提成项目 是否允许提成规则，不满足时抛出业务异常
     * @param brokerageDetailBo
     */
    public void checkItemBrokerageStatus(BrokerageDetailBO brokerageDetailBo) {
        // Each rule code is paired with its own status field: the marketer rule checks the
        // marketer status, and the other rule checks the participant status. Any other rule code
        // passes with no check.
        if (StrUtil.equals(BrokerageRule.LAND_MARKETER_RULE.getCode(), brokerageDetailBo.getBrokerageRule())
                && StrUtil.equals(BrokerageState.CLOSED.getCode(), brokerageDetailBo.getMarketerStatus())) {
            throwBusinessException(BROKERAGE_ITEM_STATE_ERROR1);
        }
        if (StrUtil.equals(BrokerageRule.LAND_OTHER_RULE.getCode(), brokerageDetailBo.getBrokerageRule())
                && StrUtil.equals(BrokerageState.CLOSED.getCode(), brokerageDetailBo.getParticipantStatus())
        ) {
            throwBusinessException(BROKERAGE_ITEM_STATE_ERROR1);
        }
    }

    /**
     * 检查当前 参与者提成状态 支持预提
     * @param participantStatus 当前参与者提成状态
     */
    public void checkItemBrokerageStatusOnParticipantPredict(String participantStatus) {
        if (StrUtil.equals(BrokerageState.CLOSED.getCode(), participantStatus)) {
            throwBusinessException(BROKERAGE_ITEM_STATE_ERROR1);
        }
    }

    /**
     * 检查当前 营销员提成状态 支持预提
     * @param brokerageStatus 营销员提成状态
     */
    public void checkItemBrokerageStatusOnMarketerPredict(String brokerageStatus) {
        if (StrUtil.equals(BrokerageState.CLOSED.getCode(), brokerageStatus)) {
            throwBusinessException(BROKERAGE_ITEM_STATE_ERROR1);
        }
    }

    /**
     * 检查当前 参与者提成状态 支持结算
     * @param participantStatus 当前参与者提成状态
     */
    public void checkItemBrokerageStatusOnParticipantSettle(String participantStatus) {
        // This accepts only the NOT_SETTLE code, so any other value, including CLOSED, is refused
        // with BROKERAGE_ITEM_STATE_ERROR rather than BROKERAGE_ITEM_STATE_ERROR1.
        if (!StrUtil.equals(BrokerageState.NOT_SETTLE.getCode(), participantStatus)) {
            throwBusinessException(BROKERAGE_ITEM_STATE_ERROR);
        }
    }

    /**
     * 检查当前 营销员提成状态 支持结算
     * @param brokerageStatus 营销员提成状态
     */
    public void checkItemBrokerageStatusOnMarketerSettle(String brokerageStatus) {
        if (!StrUtil.equals(BrokerageState.NOT_SETTLE.getCode(), brokerageStatus)) {
            throwBusinessException(BROKERAGE_ITEM_STATE_ERROR);
        }
    }

}
