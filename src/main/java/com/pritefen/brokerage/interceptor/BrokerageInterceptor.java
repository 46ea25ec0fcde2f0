/*
 * Wraps each intercepted method and drives brokerage bookkeeping from its @DoBrokerage annotation,
 * whose rule (LAND_MARKETER_RULE or LAND_OTHER_RULE here) and operation select which service calls
 * run. Pre-steps run before the target method, so they have already happened even if the target
 * later throws; post-steps run only after it returns, and several also require it to have returned
 * a Long or Boolean true. Each branch casts the first method argument to the type its rule and
 * operation expect, so annotated methods must take that type first. Methods without the annotation
 * pass straight through.
 */
package com.pritefen.brokerage.interceptor;

import com.pritefen.brokerage.annotation.DoBrokerage;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.dto.ItemDTO;
import com.pritefen.entity.ItemEvaluate;
import com.pritefen.entity.PaymentCollection;
import com.pritefen.enums.OperationTypeEnum;
import com.pritefen.service.IItemBrokerageGeneralService;
import com.pritefen.vo.ItemStageVO;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 项目提成拦截器
 * 主要是项目操作管理会操作提成数据
 */
@Component
public class BrokerageInterceptor implements MethodInterceptor {

    private static final Logger log = LoggerFactory.getLogger(BrokerageInterceptor.class);

    /**
     * Receives every pre- and post-step; this class only picks the call and its argument.
     */
    @Autowired
    private IItemBrokerageGeneralService iItemBrokerageGeneralService;

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        //前置增强
        //按项目规则和操作类型处理
        Method method = methodInvocation.getMethod();
        //获取方法上的提成注解
        DoBrokerage doBrokerageAnnotation = method.getAnnotation(DoBrokerage.class);
        //结算前校验
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_OTHER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.SETTLE) {
            // Participant settlement needs an ItemEvaluate first argument; any other type fails
            // with ClassCastException before the target runs.
            ItemEvaluate evaluate = (ItemEvaluate) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.beforeToSettleParticipatorBrokerage(evaluate.getItemId());
        }
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_MARKETER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.SETTLE) {
            // Marketer settlement accepts either a payment id or a PaymentCollection; any other
            // argument type skips the pre-check without error.
            Object argument = methodInvocation.getArguments()[0];
            if (argument instanceof Long) {
                Long paymentId = (Long) argument;
                iItemBrokerageGeneralService.beforeToSettleMarketerBrokerage(paymentId);
            } else if (argument instanceof PaymentCollection) {
                PaymentCollection payment = (PaymentCollection) argument;
                iItemBrokerageGeneralService.beforeToSettleMarketerBrokerage(payment);
            }
        }

        // 项目行销人员变更
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_MARKETER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.EDIT) {
            // Marketer edit has a matching post-step further down; both receive the same ItemDTO.
            ItemDTO itemDTO = (ItemDTO) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.beforeEditMarketerBrokerage(itemDTO);
        }

        // 参与人员新增
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_OTHER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.ADD) {
            // Participant add casts the first argument to ItemStageVO; the post-step later reuses
            // the same object.
            ItemStageVO itemStageVO = (ItemStageVO) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.beforeAddParticipatorBrokerage(itemStageVO);
        }

        //参与人员变更
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_OTHER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.EDIT) {
            // Participant edit runs the same pre-step as participant add, with the ItemStageVO
            // argument.
            ItemStageVO itemStageVO = (ItemStageVO) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.beforeAddParticipatorBrokerage(itemStageVO);
        }

        // 参与人员删除
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_OTHER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.DELETE) {
            // Participant deletion is keyed by the stage id passed as the first argument.
            Long itemStageId = (Long) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.beforeRemoveParticipatorBrokerage(itemStageId);
        }
        //执行目标方法
        Object result = methodInvocation.proceed();
        //后置增强
        //项目新增
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_MARKETER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.ADD && result instanceof Long) {
            // Only a Long result is passed on, as the id for addMarketerBrokerage; a null or other
            // result skips the step.
            iItemBrokerageGeneralService.addMarketerBrokerage((Long) result);
            log.info("created general and marketer detail,itemId[{}]", result);
        }
        //项目行销人员变更
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_MARKETER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.EDIT) {
            // Unlike participant edit, this post-step runs whatever the target returned.
            ItemDTO itemDTO = (ItemDTO) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.editMarketerBrokerage(itemDTO);
            log.info("updated general and marketer detail,itemId[{}]", itemDTO.getId());
        }
        //项目负责人变更
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_MARKETER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.CHANGE) {
            // Manager change has no pre-step; the update runs after the target and ignores its
            // result.
            ItemDTO itemDTO = (ItemDTO) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.changeManagerBrokerage(itemDTO);
            log.info("updated general and marketer detail,itemId[{}]", itemDTO.getId());
        }
        //项目删除
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_MARKETER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.DELETE) {
            // Item deletion also ignores the result, so the brokerage removal runs whatever the
            // target returned.
            Long itemId = (Long) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.removeMarketerBrokerage(itemId);
            log.info("deleted general and marketer and non-marketer detail,itemId[{}]", itemId);
        }
        //参与人员新增
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_OTHER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.ADD && result instanceof Long) {
            // Participant add combines the original ItemStageVO argument with the Long the target
            // returned.
            ItemStageVO itemStageVO = (ItemStageVO) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.addParticipatorBrokerage(itemStageVO, (Long) result);
            log.info("created participator detail,itemId[{}]", itemStageVO.getItemId());
        }
        // 参与变更
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_OTHER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.EDIT && result instanceof Boolean && (Boolean) result) {
            // Runs only when the target returned Boolean true; false or null leaves the brokerage
            // details as they were.
            ItemStageVO itemStageVO = (ItemStageVO) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.editParticipatorBrokerage(itemStageVO);
            log.info("created participator detail,itemId[{}]", itemStageVO.getItemId());
        }
        //参与人员删除
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_OTHER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.DELETE && result instanceof Boolean && (Boolean) result) {
            // Same Boolean true gate as edit; the pre-step above has already run either way.
            Long itemStageId = (Long) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.removeParticipatorBrokerage(itemStageId);
            log.info("deleted non-marketer detail,itemId[{}]", itemStageId);
        }
        //参与人员结算
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_OTHER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.SETTLE && result instanceof Boolean && (Boolean) result) {
            // The pre-check at the top ran before the target; this settlement step follows only a
            // true result.
            ItemEvaluate evaluate = (ItemEvaluate) methodInvocation.getArguments()[0];
            iItemBrokerageGeneralService.toSettleParticipatorBrokerage(evaluate.getItemId());
            log.info("settle non-marketer detail,itemId[{}]", evaluate.getItemId());
        }
        //行销人员结算
        if (doBrokerageAnnotation != null && doBrokerageAnnotation.rule() == BrokerageRule.LAND_MARKETER_RULE
                && doBrokerageAnnotation.operation() == OperationTypeEnum.SETTLE && result instanceof Boolean && (Boolean) result) {
            // The two instanceof checks are exclusive, so at most one settlement call runs per
            // invocation.
            Object argument = methodInvocation.getArguments()[0];
            if (argument instanceof PaymentCollection) {
                PaymentCollection payment = (PaymentCollection) argument;
                iItemBrokerageGeneralService.toSettleMarketerBrokerage(payment);
                log.info("try settle marketer detail,itemId[{}]", payment.getItemId());
            }
            if (argument instanceof Long) {
                Long paymentId = (Long) argument;
                iItemBrokerageGeneralService.toSettleMarketerBrokerage(paymentId);
                log.info("try settle marketer detail,itemId[{}]", paymentId);
            }
        }
        // The target's result is returned unchanged; the interceptor never alters it.
        return result;
    }
}
