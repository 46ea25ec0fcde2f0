/*
 * Runtime-retained marker for methods or parameters. It has no attributes, so its presence alone
 * carries meaning.
 */
package com.pritefen.workflow.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FinishTask {
}
