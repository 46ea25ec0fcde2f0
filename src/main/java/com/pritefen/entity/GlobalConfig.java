/*
 * One global setting row: a key plus a field names the setting, and value holds it as text.
 */
package com.pritefen.entity;

import com.baomidou.mybatisplus.annotation.TableField;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Global setting: one value per key and field.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GlobalConfig extends BaseEntity {

    /**
     * Backticks quote the column, because key is a reserved SQL word.
     */
    @TableField("`key`")
    private String key;

    private String field;

    private String value;

    private String description;
}
