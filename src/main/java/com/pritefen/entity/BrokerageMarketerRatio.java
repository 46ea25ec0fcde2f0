/*
 * A marketer ratio row keyed by item category and business source ids. The ratio is a percent, so
 * 5 means five percent.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 客户经理提成系数(%), 按项目类别与业务来源.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrokerageMarketerRatio extends BaseEntity {
    private Long itemCate;
    private Long itemSource;
    private BigDecimal ratio;
}
