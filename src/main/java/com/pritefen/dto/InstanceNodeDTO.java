package com.pritefen.dto;

import com.pritefen.enums.ProductionEnum;
import lombok.Data;

import java.util.List;

/**
 * Query of a business's node instances: the flow (MainBusinessEnum code), the business and report
 * number, the production types and whether the order is paid.
 */
@Data
public class InstanceNodeDTO {

    private String mainBusiness;

    private Long businessId;

    private String businessSubId;

    private List<ProductionEnum> production;

    private Boolean ifPay;
}
