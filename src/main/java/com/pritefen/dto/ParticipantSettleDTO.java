package com.pritefen.dto;

import com.pritefen.entity.ItemStage;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 参与者管理 - 点击结算入参
 *
 */

@Getter
@Setter
@Builder
@EqualsAndHashCode
@ToString
public class ParticipantSettleDTO {
    /**
     * 结算对应的参与者ID
     */
    private Long generalId;

    /**
     * 需要结算的项目阶段列表
     */
    private List<ItemStage> stages;

    /**
     * 总体结算占比倍数
     */
    private BigDecimal weight;

    /**
     * 提成状态
     */
    private String brokerageState;


}
