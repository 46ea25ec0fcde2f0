package com.pritefen.dto;

import com.pritefen.entity.ItemBrokerageGeneral;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 提成总表连同其项目的合同金额与负责人.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemBrokerageGeneralDTO extends ItemBrokerageGeneral {
    /** 项目合同金额 */
    private BigDecimal amount;
    /** 项目负责人 */
    private Long userId;
}
