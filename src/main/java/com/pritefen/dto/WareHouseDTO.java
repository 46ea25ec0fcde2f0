package com.pritefen.dto;

import lombok.Data;

/**
 * A warehouse scan of a product: repertoryState true moves it out, false moves it in.
 */
@Data
public class WareHouseDTO {

    private Long productionId;

    private String reportNo;

    /** ProductionEnum name */
    private String productionType;

    private Boolean repertoryState;
}
