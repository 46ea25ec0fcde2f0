package com.pritefen.dto;

import lombok.Data;

/**
 * Counts of major orders: all, added this month, with a pending node, archived, terminated.
 */
@Data
public class MajorStaticsDTO {

    private Integer total;

    private Integer monthAdded;

    private Integer running;

    private Integer archived;

    private Integer closed;
}
