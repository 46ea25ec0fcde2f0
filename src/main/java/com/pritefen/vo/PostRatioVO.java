package com.pritefen.vo;

import com.pritefen.entity.BrokeragePostRatio;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 岗位提成比例查询条件与结果.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PostRatioVO extends BrokeragePostRatio {
}
