/*
 * The MyBatis-Plus fill handler. On insert it stamps created and updated with one shared timestamp
 * and sets deleted to false; on update it refreshes updated.
 */
package com.pritefen.configuration;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

import java.util.Date;

/**
 * Fills created, updated and the delete flag of every entity on insert and update.
 */
@Component
public class MetaObjectConfig implements MetaObjectHandler {

    @Override
    public void insertFill(MetaObject metaObject) {
        Date now = new Date();
        // strictInsertFill fills only fields declared with an insert fill, and leaves values the
        // caller has already set.
        strictInsertFill(metaObject, "created", Date.class, now);
        strictInsertFill(metaObject, "updated", Date.class, now);
        strictInsertFill(metaObject, "deleted", Boolean.class, Boolean.FALSE);
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        // Overwrites updated on every update, even when the caller has set it.
        setFieldValByName("updated", new Date(), metaObject);
    }
}
