package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * A stage of an item. Stages of one item form a chain: a stage's headerId is the footerId of the
 * stage before it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemStage extends BaseEntity {

    private Long itemId;

    private String name;

    private LocalDate startDate;

    private LocalDate endDate;

    /** the stage's share of the item, percent */
    private BigDecimal weight;

    private String headerId;

    private String footerId;

    /** confirmed as overdue */
    private Boolean overdue;

    /** brokerage coefficient applied when the stage is overdue */
    private BigDecimal coefficient;
}
