/*
 * One row of a table that pairs a business-center level with its function score and service
 * radius. Lombok's @Builder and @Data generate the builder and the accessors.
 */
package com.pritefen.report.calculation.cityPrice.bo;

import com.pritefen.report.calculation.cityPrice.annotation.TableHead;
import com.pritefen.report.html.DataToHtmlBO;
import lombok.Builder;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 商业中心不同等级商圈功能分得分与服务半径映射表
 * @param：score 功能分得分
 * @param：serviceRadius 对应服务半径
 * @param：level 等级
 **/

@Builder
@Data
public class BusinessCenterCapacityScoreBO extends DataToHtmlBO {

    @TableHead(name = "级别")
    private  String level;
    @TableHead(name = "功能分")
    private  BigDecimal score;

    /**
     * The radius is held as a BigDecimal, like the score, so its decimal value stays exact rather
     * than being rounded as a floating-point number.
     */
    @TableHead(name = "服务半径")
    private  BigDecimal serviceRadius;

}
