/*
 * Base of the entities, mapping the shared id, timestamp and logical delete columns for
 * MyBatis-Plus.
 */
package com.pritefen.common;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * Columns every table has: id, created, updated and the logical delete flag.
 */
@Data
public class BaseEntity implements Serializable {

    /**
     * The database assigns the id on insert through auto increment.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    @TableField(fill = FieldFill.INSERT)
    private Date created;

    @TableField(fill = FieldFill.INSERT_UPDATE)
    private Date updated;

    @TableLogic
    @TableField(fill = FieldFill.INSERT)
    private Boolean deleted;
}
