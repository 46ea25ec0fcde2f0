package com.pritefen.vo;

import lombok.Data;

import java.util.Date;

/**
 * An unfinished task of a handler at a pending node instance (currentNodeId) of a major order;
 * productionId is set by the save-file to-do page.
 */
@Data
public class TaskTodoVO {

    private Long taskId;

    private String taskType;

    private String description;

    private Long handlerId;

    private Date taskCreated;

    private Long currentNodeId;

    private String nodeCode;

    private String nodeName;

    private Long businessId;

    private String businessSubId;

    private String orderId;

    private Long productionId;
}
