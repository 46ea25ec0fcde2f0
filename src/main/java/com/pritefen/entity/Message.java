package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A message to a user (system or business message).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Message extends BaseEntity {

    private Long receiver;

    private Long sender;

    private String title;

    private String message;

    /** JSON of the object the message is about */
    private String params;

    /** MessageTypeEnum name */
    private String type;

    private Boolean isRead;
}
