package com.pritefen.dto;

import lombok.Data;

/**
 * A post with its department and superior post.
 */
@Data
public class SimplePostModel {

    private Long id;

    private String name;

    private Long departmentId;

    private Long parentId;
}
