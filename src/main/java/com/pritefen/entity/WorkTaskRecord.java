package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDateTime;

/**
 * A task to do at a node instance, with its handler and whether it is finished.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkTaskRecord extends BaseEntity {

    private Long instanceId;

    private Long nodeTaskId;

    private String taskType;

    private Long handlerId;

    private Boolean finished;

    private LocalDateTime finishTime;
}
