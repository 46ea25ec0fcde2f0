package com.pritefen.dto;

import com.pritefen.entity.BusinessOpportunity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An opportunity handed to a new manager (userId) from the former one.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BusinessOpportunityDTO extends BusinessOpportunity {

    private Long originalUserId;
}
