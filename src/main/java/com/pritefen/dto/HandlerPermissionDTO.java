package com.pritefen.dto;

import com.pritefen.enums.workflow.HandlerPermissionEnum;
import lombok.Data;

/**
 * The handler permission of a node task, with the post id it needs for POST / EMPLOYEE.
 */
@Data
public class HandlerPermissionDTO {

    private HandlerPermissionEnum name;

    private Long powerId;
}
