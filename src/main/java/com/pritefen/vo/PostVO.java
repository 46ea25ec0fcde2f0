package com.pritefen.vo;

import com.pritefen.entity.Post;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A post with its department's name; leaderDepartmentId filters post lists by department.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PostVO extends Post {

    private String departmentName;

    private Long leaderDepartmentId;
}
