package com.pritefen.workflow.annotation;

import com.pritefen.enums.workflow.CallbackEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 集成工作流
 */
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface WorkflowControl {

    /**
     * 业务编码
     */
    CallbackEnum name() default CallbackEnum.NONE;
}
