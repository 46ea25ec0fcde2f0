package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A task of a work node: its type (NodeTaskEnum code), whether it needs business handling, and who handles it (HandlerPermissionEnum name, with a post id for POST / EMPLOYEE).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkNodeTask extends BaseEntity {

    private Long nodeId;

    private String taskType;

    private String description;

    private Boolean businessHandle;

    private String permission;

    private Long powerId;
}
