package com.pritefen.dto;

import lombok.Data;

import java.time.LocalDate;
import java.util.Set;

/**
 * Query over the logs of the users one may see: date range, user ids and a keyword.
 */
@Data
public class DataPermissionCondition {

    private LocalDate startDate;

    private LocalDate endDate;

    private Set<Long> userIds;

    private String keyword;
}
