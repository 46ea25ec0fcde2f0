package com.pritefen.dto;

import lombok.Data;

import java.util.List;

/**
 * The targets of a major order that take one new report number.
 */
@Data
public class TakeNumberDTO {

    private Long majorId;

    private List<Long> targetIds;
}
