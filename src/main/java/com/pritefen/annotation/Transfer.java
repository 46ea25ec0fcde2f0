package com.pritefen.annotation;

import com.pritefen.enums.BusinessResourceEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that hands a resource to another holder; ResourceTransferAop records the
 * transfer after it returns. Its first argument carries id, userId and originalUserId.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Transfer {

    BusinessResourceEnum resourceEnum();
}
