package com.pritefen.vo;

import com.pritefen.entity.BusinessOpportunity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An opportunity with its customer's and manager's names.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BusinessOpportunityVO extends BusinessOpportunity {

    private String customerName;

    private String userName;
}
