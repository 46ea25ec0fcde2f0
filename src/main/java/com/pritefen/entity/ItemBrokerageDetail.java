package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 项目提成明细: 一个人在一个项目上的一笔提成（个人或团队分成, 按规则）.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemBrokerageDetail extends BaseEntity {
    /** 提成总表id */
    private Long generalId;
    /** 提成人 */
    private Long userId;
    /** 参与阶段id（参与人员提成） */
    private Long brokerageStageId;
    /** 提成规则 BrokerageRule */
    private String brokerageRule;
    /** 提成方式 BrokerageMode */
    private String brokerageMode;
    /** 预计提成 */
    private BigDecimal predictAmount;
    /** 可预提金额 */
    private BigDecimal aheadAmount;
    /** 已发放金额 */
    private BigDecimal advanceAmount;
    /** 实际提成 */
    private BigDecimal actualAmount;
}
