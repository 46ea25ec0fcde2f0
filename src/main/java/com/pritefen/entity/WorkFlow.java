package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A workflow definition; code is a MainBusinessEnum code, state false means in use.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WorkFlow extends BaseEntity {

    private String code;

    private String name;

    private Boolean state;
}
