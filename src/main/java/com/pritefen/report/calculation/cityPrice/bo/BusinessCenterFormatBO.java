/*
 * Builder-made row of a rendered result table; each TableHead field becomes a column headed by the
 * annotation's name, and the HTML rendering comes through DataToHtmlBO.
 */
package com.pritefen.report.calculation.cityPrice.bo;

import com.pritefen.report.calculation.cityPrice.annotation.TableHead;
import com.pritefen.report.html.DataToHtmlBO;
import lombok.Builder;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 商服中心指标标准化值（各列占该列最大值的百分比）及加权综合指标值
 */
@Data
@Builder
public class BusinessCenterFormatBO extends DataToHtmlBO {
    /**
     * Row number, an Integer, while every measure column is a BigDecimal.
     */
    @TableHead(name = "编号")
    private Integer no;
    @TableHead(name = "商服名称")
    private String name;
    @TableHead(name = "占地面积")
    private BigDecimal acreage;
    @TableHead(name = "店铺数量")
    private BigDecimal shopNum;
    @TableHead(name = "购物人次")
    private BigDecimal shoppingNum;
    @TableHead(name = "营业额")
    private BigDecimal turnover;
    @TableHead(name = "平均租金")
    private BigDecimal rent;
    /**
     * Weighted composite of the normalised columns above, kept on the same row as its inputs.
     */
    @TableHead(name = "综合指标值")
    private BigDecimal comprehensive;
}
