package com.pritefen.report.calculation.cityPrice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column header of a BO field in a rendered table; isRequest marks a column the user inputs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableHead {

    String name();

    boolean isRequest() default false;
}
