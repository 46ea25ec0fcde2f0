package com.pritefen.enums.workflow;

/**
 * Task types of workflow nodes. businessHandle false marks a task that needs no business work and
 * is closed when its node is forwarded.
 */
public enum NodeTaskEnum {

    CREATE_ORDER("新建订单", true),
    ALLOCATION("分配项目负责人和参与人员", true),
    ADD_TARGET("添加估价对象", true),
    NODE_CONFIRM("确认提交", false),
    PRICE_FEEDBACK("回复报价", true),
    PRODUCTION_INFO("完善产品信息", true),
    FIRST_CHECK("一审", true),
    SECOND_CHECK("二审", true),
    THIRD_CHECK("三审", true),
    REPERTORY_IN("产品入库", true),
    OUT_WAREHOUSE_APPLY("出库申请", true),
    REPERTORY_OUT("产品出库", true),
    CONFIRM_DELIVERY("确认送达", true),
    SAVE_FILE_CHECK("归档审核", true),
    SAVE_FILE_SECOND_CHECK("归档复审", true),
    SAVE_FILE("产品归档", true);

    private final String msg;

    private final Boolean businessHandle;

    NodeTaskEnum(String msg, Boolean businessHandle) {
        this.msg = msg;
        this.businessHandle = businessHandle;
    }

    public String getCode() {
        return name();
    }

    public String getMsg() {
        return msg;
    }

    public Boolean getBusinessHandle() {
        return businessHandle;
    }
}
