package com.pritefen.annotation;

import com.pritefen.enums.OperationTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose successful calls are saved as operation logs (see OperationLogAop).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OperLog {

    /** DEFAULT_OP takes the type from the HTTP method */
    OperationTypeEnum businessType() default OperationTypeEnum.DEFAULT_OP;

    String title() default "";
}
