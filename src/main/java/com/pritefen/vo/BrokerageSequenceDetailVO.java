/*
 * Extends the brokerage sequence detail row with its item's name, used as query and result.
 */
package com.pritefen.vo;

import com.pritefen.entity.ItemBrokerageSequenceDetail;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 提成队列明细查询条件与结果: 连同项目名称.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrokerageSequenceDetailVO extends ItemBrokerageSequenceDetail {
    private String itemName;
}
