/*
 * Holds the nine columns of business-center table 54 as a Lombok bean with getters, setters, a
 * builder, and no-arg and all-args constructors. Each field's TableHead supplies its header label,
 * and every field sets isRequest true.
 */
package com.pritefen.report.calculation.cityPrice.bo;

import com.pritefen.report.calculation.cityPrice.annotation.TableHead;
import com.pritefen.report.html.DataToHtmlBO;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 商服中心(54)
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BusinessCenterBaseBO extends DataToHtmlBO {
    /**
     * The builder and the all-args constructor cover only these nine fields, not those inherited
     * from DataToHtmlBO.
     */
    @TableHead(name = "编号", isRequest = true)
    private Integer no;
    @TableHead(name = "商服名称", isRequest = true)
    private String name;
    @TableHead(name = "商服中心范围", isRequest = true)
    private String scope;
    @TableHead(name = "经营种类", isRequest = true)
    private String categories;
    @TableHead(name = "占地面积", isRequest = true)
    private BigDecimal acreage;
    @TableHead(name = "店铺数量", isRequest = true)
    private BigDecimal shopNum;
    @TableHead(name = "购物人次", isRequest = true)
    private BigDecimal shoppingNum;
    @TableHead(name = "营业额", isRequest = true)
    private BigDecimal turnover;
    @TableHead(name = "平均租金", isRequest = true)
    private BigDecimal rent;
}
