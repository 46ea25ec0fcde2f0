package com.pritefen.dto;

import com.pritefen.enums.ProductionEnum;
import lombok.Data;

import java.util.List;

/**
 * Price feedback of a major order (optionally of one report number): the production types and the
 * number of printed copies; kept as JSON in Major.feedbackInfo.
 */
@Data
public class PriceFeedbackDTO {

    private Long majorId;

    private String reportNo;

    private List<ProductionEnum> production;

    private Integer printing;
}
