/*
 * Extends a bonus pool row with its item's name and the amount already deducted from it.
 */
package com.pritefen.vo;

import com.pritefen.entity.ItemBrokerageTechnicist;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * 奖金池行查询条件与结果: 连同项目名称与已抵扣金额.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DeductionTechItemVO extends ItemBrokerageTechnicist {
    private String itemName;
    private BigDecimal deductionAmount;
}
