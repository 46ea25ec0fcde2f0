package com.pritefen.vo;

import lombok.Data;

/**
 * Numbers of work logs: in all, this month and today.
 */
@Data
public class LogStatVO {

    private Integer totalCount;

    private Integer monthCount;

    private Integer todayCount;
}
