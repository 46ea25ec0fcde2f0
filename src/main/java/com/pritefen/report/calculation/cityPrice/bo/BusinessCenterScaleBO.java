/*
 * One level's row of the scale-index table, built with the builder and rendered through its
 * TableHead columns.
 */
package com.pritefen.report.calculation.cityPrice.bo;

import com.pritefen.report.calculation.cityPrice.annotation.TableHead;
import com.pritefen.report.html.DataToHtmlBO;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 商服中心各级别规模指数；值相等的行视为同一行（按级别去重依赖于此）
 */
@Data
@Builder
@EqualsAndHashCode(callSuper = false)
public class BusinessCenterScaleBO extends DataToHtmlBO {
    /**
     * Equality covers only these four fields and ignores the DataToHtmlBO fields, because
     * callSuper is false.
     */
    @TableHead(name = "级别")
    private String level;
    @TableHead(name = "级内综合指标平均值归一")
    private BigDecimal avgComprehensive;
    @TableHead(name = "规模指数")
    private BigDecimal scaleOrigin;
    /**
     * The rounded form of scaleOrigin, kept beside it so both values appear in the table.
     */
    @TableHead(name = "规模指数取整")
    private BigDecimal scaleValue;
}
