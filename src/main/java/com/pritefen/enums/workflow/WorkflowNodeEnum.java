package com.pritefen.enums.workflow;

/**
 * Node codes of the workflows, in the order of the MAJOR_BUSINESS chain; the code equals the
 * constant name and is stored in work_node.code.
 */
public enum WorkflowNodeEnum {

    OPENING_ORDER("立项"),
    ALLOCATION("项目分配"),
    SURVEY("现场查勘"),
    QUOTATION_FEEDBACK("回复报价"),
    WRITE_STATEMENT("撰写价值说明"),
    CHECK_STATEMENT("审核价值说明"),
    WRITE_LETTER("撰写估价函"),
    CHECK_LETTER("审核估价函"),
    WRITE_REPORT("撰写估价报告"),
    CHECK_REPORT("一审估价报告"),
    SECOND_CHECK_REPORT("二审估价报告"),
    THIRD_CHECK_REPORT("三审估价报告"),
    PRODUCTION_WAREHOUSE("产品入库"),
    OUT_WAREHOUSE_APPLY("出库申请"),
    PRODUCTION_DELIVERY("产品出库交付"),
    SAVE_FILE_CHECK("归档审核"),
    SAVE_FILE_SECOND_CHECK("归档复审"),
    BUSINESS_ARCHIVING("业务归档");

    private final String msg;

    WorkflowNodeEnum(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return name();
    }

    public String getMsg() {
        return msg;
    }
}
