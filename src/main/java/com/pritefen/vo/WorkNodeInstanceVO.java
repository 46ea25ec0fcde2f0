package com.pritefen.vo;

import lombok.Data;

import java.util.Date;

/**
 * A node of a flow with the business's instance of it (id null and state WAITING when there is
 * none).
 */
@Data
public class WorkNodeInstanceVO {

    private Long id;

    private Long nodeId;

    private Long pNodeId;

    private String nodeCode;

    private String nodeName;

    private String state;

    private String comment;

    private String businessSubId;

    private Date created;
}
