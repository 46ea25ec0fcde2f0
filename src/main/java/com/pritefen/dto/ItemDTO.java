package com.pritefen.dto;

import com.pritefen.entity.Item;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.util.Set;

/**
 * An item with its member ids (add/update) and, read for brokerage, its brokerage rate.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemDTO extends Item {

    /** ids of the item's members */
    private Set<Long> userIds;

    /** brokerage rate (%) of the item's brokerage general row */
    private BigDecimal ratio;
}
