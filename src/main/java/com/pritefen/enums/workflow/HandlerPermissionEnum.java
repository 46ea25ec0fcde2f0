package com.pritefen.enums.workflow;

/**
 * Who handles a node task; the code equals the constant name.
 */
public enum HandlerPermissionEnum {

    DEPARTMENT_LEADER("部门主管"),
    POST("岗位"),
    EMPLOYEE("员工"),
    PRINCIPAL("项目负责人"),
    CLIENT_MANAGER("客户经理"),
    INITIATOR("发起人"),
    SYSTEM("系统"),
    PREVIOUS_HANDLER("上一节点处理人"),
    PREVIOUS_HANDLER_LEADER("上一节点处理人的上级");

    private final String msg;

    HandlerPermissionEnum(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return name();
    }

    public String getMsg() {
        return msg;
    }
}
