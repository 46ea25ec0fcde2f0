package com.pritefen.vo;

import com.pritefen.entity.Visit;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A visit with the visitor's and the customer's names.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class VisitVO extends Visit {

    private String userName;

    private String customerName;
}
