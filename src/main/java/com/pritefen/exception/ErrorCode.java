/*
 * Defines the error codes thrown as BusinessException: each constant pairs a numeric code with a
 * message template, and throwBusinessException formats that template with the caller's arguments
 * before throwing.
 */
package com.pritefen.exception;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Business error codes; a message may take the arguments given to throwBusinessException.
 */
@Getter
@AllArgsConstructor
public enum ErrorCode {
    /**
     * Codes group by leading digit: 1xxxx general, 2xxxx accounts and passwords, 3xxxx stages and
     * items, 4xxxx brokerage, 5xxxx workflow.
     */
    PARAM_ERROR(10001, "参数错误"),
    /**
     * The template is only %s, so the first argument becomes the whole message; with no argument
     * String.format throws MissingFormatArgumentException instead.
     */
    CUSTOM_ERROR(10002, "%s"),
    PERMISSION_ERROR(10003, "没有权限"),
    INVALID_TOKEN(10004, "无效的令牌"),
    PWD_ERROR(20001, "账号或密码错误"),
    USER_DISABLE(20002, "用户已被禁用"),
    PASSWORD_ERROR(20003, "原密码错误"),
    PASSWORD_DIFFERENT(20004, "两次输入的密码不一致"),
    SETTLE_PASSWORD_ERROR(20005, "结算密码错误"),
    GIS_USER_DISABLE(20006, "GIS账号已被禁用"),
    GIS_USER_EXPIRY(20007, "GIS账号已过期"),
    MANY_LEADERS_EXCEPTION(20008, "存在多个上级"),
    STAGE_NODE_ERROR(30001, "阶段节点错误"),
    STAGE_NODE_ERROR1(30002, "前后阶段不能相同"),
    STAGE_NODE_ERROR2(30003, "阶段权重之和不能超过100"),
    STAGE_NODE_ERROR3(30004, "参与人员权重之和不能超过100"),
    ITEM_EVALUATE_ERROR(30005, "项目未完成，不能评价"),
    BROKERAGE_ITEM_STATE_ERROR(40001, "提成状态不是待结算，不能结算"),
    BROKERAGE_ITEM_STATE_ERROR1(40002, "提成已关闭"),
    BROKERAGE_ITEM_STATE_ERROR2(40003, "回款未达到目标，暂不预提"),
    BROKERAGE_SETTLE_FAILED(40004, "提成结算失败"),
    /**
     * Example: passing MAJOR_BUSINESS gives code 50001 with message MAJOR_BUSINESS业务流程不存在.
     */
    WORKFLOW_NOT_EXISTS(50001, "%s业务流程不存在"),
    OPENING_NODE_NOT_EXISTS(50002, "%s业务流程的开始节点不存在"),
    NEXT_NODE_NOT_EXISTS(50003, "下一节点不存在"),
    NODE_STATE_EXCEPTION(50004, "节点状态异常"),
    TASK_NOT_FINISHED(50005, "节点任务尚未完成"),
    SORTED_DEPARTMENT_NOT_EXISTS(50006, "%s业务未设置轮单部门"),
    P_AMOUNT_BIGGER_O_AMOUNT(50007, "订单[%s]的报告实收款之和大于订单实收款");

    private final Integer errorCode;

    private final String errorMsg;

    /**
     * Always throws: a BusinessException with this code and the message formatted with args.
     */
    public static void throwBusinessException(ErrorCode errorCode, Object... args) {
        // Declared void, so the compiler cannot see that it always throws; a caller that must
        // return a value still needs a return or throw after the call.
        throw new BusinessException(errorCode.getErrorCode(), String.format(errorCode.getErrorMsg(), args));
    }
}
