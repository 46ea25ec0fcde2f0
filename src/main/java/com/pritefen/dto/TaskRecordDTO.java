package com.pritefen.dto;

import lombok.Data;

/**
 * Payload of a task step: the task record it finishes and the task's data.
 */
@Data
public class TaskRecordDTO<T> {

    private Long recordId;

    private T taskData;
}
