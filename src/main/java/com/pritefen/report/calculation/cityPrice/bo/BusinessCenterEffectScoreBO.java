/*
 * One row of a grid that gives the effect score a business district earns at a given effect
 * distance. Its columns are headed 1, then 10 through 100 in steps of ten, and Lombok @Data
 * generates the accessors.
 */
package com.pritefen.report.calculation.cityPrice.bo;

import com.pritefen.report.calculation.cityPrice.annotation.TableHead;
import com.pritefen.report.html.DataToHtmlBO;
import lombok.Data;

import java.math.BigDecimal;

/**
 * @Desc :  商圈不同影响距离与其对应作用分(列为1、10至100)
 * @param： effectDistance 影响距离,  effectScore  作用分
 **/

@Data
public class BusinessCenterEffectScoreBO extends DataToHtmlBO {

    @TableHead(name = "影响距离")
    private String effectDistance;
    /**
     * The effect score is held as text, like effectDistance, while all eleven score columns are
     * BigDecimal.
     */
    @TableHead(name = "作用分")
    private String effectScore;
    /**
     * Field suffixes do not match the headers: score0 sits under 1, and scoreN for N from 1 to 10
     * sits under N times ten, so score3 sits under 30.
     */
    @TableHead(name = "1")
    private BigDecimal score0;
    @TableHead(name = "10")
    private BigDecimal score1;
    @TableHead(name = "20")
    private BigDecimal score2;
    @TableHead(name = "30")
    private BigDecimal score3;
    @TableHead(name = "40")
    private BigDecimal score4;
    @TableHead(name = "50")
    private BigDecimal score5;
    @TableHead(name = "60")
    private BigDecimal score6;
    @TableHead(name = "70")
    private BigDecimal score7;
    @TableHead(name = "80")
    private BigDecimal score8;
    @TableHead(name = "90")
    private BigDecimal score9;
    @TableHead(name = "100")
    private BigDecimal score10;
}
