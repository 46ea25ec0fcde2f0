package com.pritefen.dto;

import lombok.Data;

import java.util.List;

/**
 * The products of one business, grouped by report number.
 */
@Data
public class OrderProductionsBag {

    private Long businessId;

    /** MainBusinessEnum name */
    private String businessType;

    private List<ReportDTO> reports;
}
