package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Post (岗位) in a department; parentId is the superior post. Name and duty are the import template's columns.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Post extends BaseEntity {

    private String name;

    private String duty;

    private Long departmentId;

    private Long parentId;
}
