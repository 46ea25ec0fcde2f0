package com.pritefen.vo;

import lombok.Data;

/**
 * Counts of the organisation: departments, posts and staff members.
 */
@Data
public class DepartmentStatVO {

    private Integer departmentCount;

    private Integer postCount;

    private Integer userCount;
}
