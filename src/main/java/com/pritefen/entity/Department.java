package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Department (部门); parentId is the superior department.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Department extends BaseEntity {

    private String name;

    private Long parentId;

    private Long leaderId;
}
