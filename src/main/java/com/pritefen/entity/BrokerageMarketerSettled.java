/*
 * Records a payment id whose marketer brokerage has already been settled, one id per row.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 已按回款结算过客户经理提成的回款.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrokerageMarketerSettled extends BaseEntity {
    private Long paymentId;
}
