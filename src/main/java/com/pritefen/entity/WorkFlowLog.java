package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A log entry of a workflow action (NodeLogEnum name as state); handingTime is in milliseconds.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkFlowLog extends BaseEntity {

    private Long businessId;

    private String businessType;

    private String businessSubId;

    private Long instanceId;

    private Long handlerId;

    private Long handingTime;

    private String comments;

    private String state;
}
