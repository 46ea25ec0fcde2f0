package com.pritefen.vo;

import com.pritefen.entity.ItemBrokerageSequence;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 提成队列查询条件与结果; 默认预提队列带已抵扣金额.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrokerageSequenceVO extends ItemBrokerageSequence {
    /** 已抵扣金额（默认预提） */
    private BigDecimal deductionAmount;
}
