package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * A business opportunity with a customer, held by a manager.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BusinessOpportunity extends BaseEntity {

    private String name;

    private Long customerId;

    /** the manager holding it */
    private Long userId;

    private BigDecimal amount;
}
