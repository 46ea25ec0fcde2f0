package com.pritefen.vo;

import lombok.Data;

import java.util.Date;

/**
 * A finished task of a handler on a major order.
 */
@Data
public class MajorTaskDoneVO {

    private Long taskId;

    private String taskType;

    private String description;

    private Long handlerId;

    private Date finishTime;

    private Long instanceId;

    private String nodeCode;

    private String nodeName;

    private Long businessId;

    private String businessSubId;

    private String orderId;
}
