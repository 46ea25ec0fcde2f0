package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Sales team of a department, led by a supervisor, with a cultivating leader (分管领导).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Team extends BaseEntity {

    private String name;

    private Long departmentId;

    private Long supervisorId;

    private Long cultivateId;
}
