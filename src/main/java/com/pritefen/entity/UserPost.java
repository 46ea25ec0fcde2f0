package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Link of a user to a post.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserPost extends BaseEntity {

    private Long userId;

    private Long postId;
}
