/*
 * Extends the brokerage detail row with its item's id and name, for queries and their results.
 */
package com.pritefen.vo;

import com.pritefen.entity.ItemBrokerageDetail;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 提成明细查询条件与结果: 连同项目.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrokerageDetailVO extends ItemBrokerageDetail {
    private Long itemId;
    private String itemName;
}
