package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A node of a workflow; pNodeId links it to the node before it (null for the opening node), verify names a CallbackEnum.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkNode extends BaseEntity {

    private Long flowId;

    private Long pNodeId;

    /** WorkflowNodeEnum name */
    private String code;

    private String name;

    /** CallbackEnum name, empty for the plain parent link */
    private String verify;
}
