package com.pritefen.vo;

import com.pritefen.entity.BrokerageMarketerRatio;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 客户经理提成系数查询结果.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MarketerRatioVO extends BrokerageMarketerRatio {
}
