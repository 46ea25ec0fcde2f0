package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Privilege tree of a post, stored as a JSON list of PrivilegeTreeBO.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PostPrivilege extends BaseEntity {

    /** JSON list of PrivilegeTreeBO (the import template's only column) */
    private String permissionTree;

    private Long postId;
}
