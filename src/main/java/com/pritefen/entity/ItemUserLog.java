package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * A user's work log on an item for one day.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemUserLog extends BaseEntity {

    private Long itemId;

    private Long userId;

    private LocalDate logDate;

    private BigDecimal workHours;

    private String content;
}
