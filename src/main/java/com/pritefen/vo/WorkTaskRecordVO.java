package com.pritefen.vo;

import lombok.Data;

import java.util.Date;

/**
 * A task record of a business with its node and handler name.
 */
@Data
public class WorkTaskRecordVO {

    private Long id;

    private Long instanceId;

    private String nodeCode;

    private String nodeName;

    private String businessSubId;

    private String taskType;

    private String description;

    private Long handlerId;

    private String handlerName;

    private Boolean finished;

    private Date finishTime;
}
