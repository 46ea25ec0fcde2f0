package com.pritefen.entity;

import java.math.BigDecimal;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Brokerage ratio (percent) of a post under a brokerage rule.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BrokeragePostRatio extends BaseEntity {

    private Long postId;

    private String brokerageRule;

    private BigDecimal brokerageRatio;
}
