/*
 * Maps one audit row of an operation: who did it, which request it was, from which IP and when.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDateTime;

/**
 * A record of an operation a user made.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OperationLog extends BaseEntity {

    private Long userId;

    /**
     * The user's name is stored next to the id.
     */
    private String userName;

    private String title;

    /** OperationTypeEnum code */
    private String operationType;

    private String operationUrl;

    private String operationParam;

    private String ip;

    /**
     * When the operation happened, with no zone.
     */
    private LocalDateTime operationTime;
}
