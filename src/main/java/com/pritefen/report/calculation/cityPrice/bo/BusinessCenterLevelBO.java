/*
 * Carries one row of the business-center level table: level, center name, comprehensive indicator
 * value, the in-level average and its normalized form, each mapped to a column heading by
 * @TableHead.
 */
package com.pritefen.report.calculation.cityPrice.bo;

import com.pritefen.report.calculation.cityPrice.annotation.TableHead;
import com.pritefen.report.html.DataToHtmlBO;
import lombok.Builder;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 商服中心等级
 */
@Builder
@Data
public class BusinessCenterLevelBO extends DataToHtmlBO {
	/**
	 * 商服中心级别
	 */
	@TableHead(name = "级别")
	private String level;

	/**
	 * 商服中心名称
	 */
	@TableHead(name = "商服中心名称")
	private String name;

	/**
	 * 综合指标值
	 */
	@TableHead(name = "级内综合指标值")
	private BigDecimal comprehensive;

	/**
	 * 平均值
	 */
	@TableHead(name = "级内综合指标平均值")
	private BigDecimal avgComprehensive;

	/**
	 * 归一化
	 */
	@TableHead(name = "级内综合指标平均值归一")
	private BigDecimal avgComprehensiveFormat;

	/**
	 * The Lombok builder passes all five fields to a constructor in declaration order, so this
	 * package-private constructor must keep that parameter order.
	 */
	BusinessCenterLevelBO(String level, String name, BigDecimal comprehensive, BigDecimal avgComprehensive, BigDecimal avgComprehensiveFormat) {
		this.level = level;
		this.name = name;
		this.comprehensive = comprehensive;
		this.avgComprehensive = avgComprehensive;
		this.avgComprehensiveFormat = avgComprehensiveFormat;
	}
}
