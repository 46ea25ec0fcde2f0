/*
 * Bundles the log rows of one user and date, sortable as a Comparable.
 */
package com.pritefen.vo;

import lombok.Data;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;

/**
 * The logs of one user on one date; ordered by date, then user id.
 */
@Data
public class ItemLogCollectVO implements Comparable<ItemLogCollectVO> {

    /**
     * Nulls sort last in each key: a group with no date follows all dated ones, and groups with
     * the same date go by ascending user id.
     */
    private static final Comparator<ItemLogCollectVO> ORDER = Comparator
            .comparing(ItemLogCollectVO::getLogDate, Comparator.nullsLast(Comparator.naturalOrder()))
            .thenComparing(ItemLogCollectVO::getUserId, Comparator.nullsLast(Comparator.naturalOrder()));

    private LocalDate logDate;

    private Long userId;

    private String userName;

    private List<ItemUserLogVO> logs;

    @Override
    public int compareTo(ItemLogCollectVO other) {
        return ORDER.compare(this, other);
    }
}
