package com.pritefen.dto;

import lombok.Data;

import java.time.LocalDate;

/**
 * Number of logs of one item on one date.
 */
@Data
public class LogEcharsDTO {

    private String itemName;

    private LocalDate logDate;

    private Integer size;
}
