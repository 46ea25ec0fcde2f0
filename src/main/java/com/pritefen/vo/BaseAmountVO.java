package com.pritefen.vo;

import com.pritefen.entity.BrokerageBaseAmount;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 提成基数查询条件与结果.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BaseAmountVO extends BrokerageBaseAmount {
}
