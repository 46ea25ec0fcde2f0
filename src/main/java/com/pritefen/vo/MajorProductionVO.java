package com.pritefen.vo;

import com.pritefen.entity.MajorProduction;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A product in the warehouse view, with its order number.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MajorProductionVO extends MajorProduction {

    private String orderId;
}
