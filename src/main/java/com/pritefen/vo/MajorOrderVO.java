package com.pritefen.vo;

import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A major order of a client manager with its order fund.
 */
@Data
public class MajorOrderVO {

    private Long majorId;

    /** order number */
    private String orderId;

    private Long clientManagerId;

    private Long orderFundId;

    private BigDecimal amount;

    private BigDecimal realAmount;

    private Date created;
}
