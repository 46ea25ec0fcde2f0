package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * An item (project): its manager, contract amount and the unit it belongs to.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Item extends BaseEntity {

    private String name;

    /** business number, the date-time of creation (yyyyMMddHHmmss) */
    private String businessNo;

    /** OA number; TJC items copy the business number */
    private String oaNo;

    /** UnitEnum name */
    private String belongTo;

    /** the item's manager */
    private Long userId;

    /** contract amount */
    private BigDecimal amount;

    private Long cate;

    private Long businessSource;

    private String state;
}
