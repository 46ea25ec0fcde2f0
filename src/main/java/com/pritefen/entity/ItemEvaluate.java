/*
 * Maps an item's evaluation; its weight is the percent used to settle participant brokerage.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 项目评价: 参与人员提成按其结算占比(%)结算.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemEvaluate extends BaseEntity {
    private Long itemId;
    /** 结算占比(%) */
    private BigDecimal weight;
}
