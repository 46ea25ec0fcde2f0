/*
 * Extends the general brokerage row with the item name, the manager's user id and the contract
 * amount, as query and result.
 */
package com.pritefen.vo;

import com.pritefen.entity.ItemBrokerageGeneral;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 提成总表查询条件与结果: 连同项目名称、负责人与合同金额.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrokerageGeneralVO extends ItemBrokerageGeneral {
    private String itemName;
    /** 项目负责人 */
    private Long userId;
    private BigDecimal amount;
}
