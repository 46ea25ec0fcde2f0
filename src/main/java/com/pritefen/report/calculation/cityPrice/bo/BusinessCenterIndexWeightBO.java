/*
 * Holds one row of a weight table for business-center indicators: a name, six BigDecimal indicator
 * values, a total and a weight, each tied to a column heading by @TableHead. Lombok generates the
 * accessors, a builder and both constructors.
 */
package com.pritefen.report.calculation.cityPrice.bo;

import com.pritefen.report.calculation.cityPrice.annotation.TableHead;
import com.pritefen.report.html.DataToHtmlBO;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

/**
 * Lombok-built equals and hashCode compare only the fields declared here and ignore any state
 * inherited from DataToHtmlBO.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@EqualsAndHashCode(callSuper = false)
public class BusinessCenterIndexWeightBO extends DataToHtmlBO {
	@TableHead(name = "指标名称", isRequest = true)
	private String name;
	@TableHead(name = "占地面积V1", isRequest = true)
	private BigDecimal acreage;
	@TableHead(name = "店铺数量V2", isRequest = true)
	private BigDecimal shopNum;
	@TableHead(name = "购物人次V3", isRequest = true)
	private BigDecimal shoppingNum;
	@TableHead(name = "营业额V4", isRequest = true)
	private BigDecimal turnover;
	@TableHead(name = "平均租金V5", isRequest = true)
	private BigDecimal rent;
	@TableHead(name = "V6", isRequest = true)
	private BigDecimal v6;
	/**
	 * Total and weight are the only columns here without isRequest = true.
	 */
	@TableHead(name = "总计")
	private BigDecimal total;
	@TableHead(name = "权重值")
	private BigDecimal weight;
}
