/*
 * Maps one log entry a marketer wrote for a given date.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDate;

/**
 * A marketer's daily log.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MarketLog extends BaseEntity {

    private Long userId;

    /**
     * The day the log covers, held as a date with no time part.
     */
    private LocalDate logDate;

    private String content;
}
