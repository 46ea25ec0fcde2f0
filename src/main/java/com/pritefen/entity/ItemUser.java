/*
 * Maps one link between an item and a user who is its member.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A member of an item.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemUser extends BaseEntity {

    private Long itemId;

    private Long userId;
}
