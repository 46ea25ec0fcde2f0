package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A customer, held by a manager.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Customer extends BaseEntity {

    private String name;

    private String linkman;

    private String phone;

    /** the manager holding it */
    private Long userId;
}
