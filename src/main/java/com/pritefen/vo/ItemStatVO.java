package com.pritefen.vo;

import lombok.Data;

/**
 * Numbers of items, in all and by state (from the stage dates).
 */
@Data
public class ItemStatVO {

    private Integer total;

    private Integer pending;

    private Integer completed;

    private Integer unplayed;
}
