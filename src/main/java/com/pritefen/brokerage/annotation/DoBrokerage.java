/*
 * Marks a method or parameter for brokerage processing, naming the operation, the rule and the
 * business; it is kept at runtime so it can be read by reflection.
 */
package com.pritefen.brokerage.annotation;

import com.pritefen.brokerage.constants.BrokerageBusiness;
import com.pritefen.brokerage.constants.BrokerageRule;
import com.pritefen.enums.OperationTypeEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * operation and rule have no defaults and must be given, while business falls back to
 * ITEM_PREDICT.
 */
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DoBrokerage {

    /**
     * 被批注方法返回值必须是（List<BrokerageDetailBO>）并以List元素中BrokerageDetailBO的参与人数为提成计算顶层依据！.
     * @return
     */
    OperationTypeEnum operation();

    /**
     * 提成规则.
     * @return
     */
    BrokerageRule rule();

    /**
     * 提成业务.
     *
     * @return
     */
    BrokerageBusiness business() default BrokerageBusiness.ITEM_PREDICT;
}
