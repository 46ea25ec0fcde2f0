package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Dictionary type; the fields are the import template's columns, in order.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DictType extends BaseEntity {

    private String name;

    private String type;

    private String code;

    private String description;
}
