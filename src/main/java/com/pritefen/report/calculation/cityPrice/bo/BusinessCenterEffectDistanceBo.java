/*
 * One row of a grid that gives a business center's coefficient for one effect distance at each
 * relative distance from 0.0 to 1.0, in steps of 0.1. Lombok @Data generates the accessors, and
 * each field's TableHead name labels its column.
 */
package com.pritefen.report.calculation.cityPrice.bo;

import com.pritefen.report.calculation.cityPrice.annotation.TableHead;
import com.pritefen.report.html.DataToHtmlBO;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 商业中心影响距离与相对距离0.0-1.0的系数映射表
 **/
@Data
public class BusinessCenterEffectDistanceBo  extends DataToHtmlBO {
    /**
     * The effect distance and relative distance are held as text, unlike the eleven coefficient
     * cells that follow.
     */
    @TableHead(name = "影响距离")
    private String effectDistance ;

    @TableHead(name = "相对距离")
    private String relativelyDistance ;

    /**
     * Each field's suffix is the relative distance times ten: distance0 sits under 0.0, distance5
     * under 0.5 and distance10 under 1.0.
     */
    @TableHead(name = "0.0")
    private BigDecimal distance0;
    @TableHead(name = "0.1")
    private BigDecimal distance1;
    @TableHead(name = "0.2")
    private BigDecimal distance2;
    @TableHead(name = "0.3")
    private BigDecimal distance3;
    @TableHead(name = "0.4")
    private BigDecimal distance4;
    @TableHead(name = "0.5")
    private BigDecimal distance5;
    @TableHead(name = "0.6")
    private BigDecimal distance6;
    @TableHead(name = "0.7")
    private BigDecimal distance7;
    @TableHead(name = "0.8")
    private BigDecimal distance8;
    @TableHead(name = "0.9")
    private BigDecimal distance9;
    @TableHead(name = "1.0")
    private BigDecimal distance10;
}
