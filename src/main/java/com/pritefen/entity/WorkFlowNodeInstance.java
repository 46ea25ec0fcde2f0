package com.pritefen.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A node instance of one business run through a workflow; nodeCode and verify are filled by joins with its node.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkFlowNodeInstance extends BaseEntity {

    private Long flowId;

    private Long nodeId;

    private Long businessId;

    private String businessSubId;

    /** MainBusinessEnum code */
    private String businessType;

    private Integer sequence;

    /** NodeStateEnum name */
    private String state;

    private String comment;

    @TableField(exist = false)
    private String nodeCode;

    @TableField(exist = false)
    private String verify;
}
