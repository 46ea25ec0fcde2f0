package com.pritefen.vo;

import com.pritefen.entity.MajorProduction;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An archived product, with its order number.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MajorProductionSaveDoneVO extends MajorProduction {

    private String orderId;
}
