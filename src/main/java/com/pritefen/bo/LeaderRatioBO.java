package com.pritefen.bo;

import lombok.Data;

import java.math.BigDecimal;

/**
 * A leader with the post, brokerage rule and ratio (percent) of that post; rule and ratio are null
 * when the post has no brokerage ratio.
 */
@Data
public class LeaderRatioBO {

    private Long userId;

    private String postName;

    private String brokerageRule;

    private BigDecimal ratio;
}
