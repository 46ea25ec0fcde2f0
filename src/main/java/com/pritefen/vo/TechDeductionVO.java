/*
 * Extends a bonus pool deduction with its pool row's user and item ids and the deducted sequence's
 * cate.
 */
package com.pritefen.vo;

import com.pritefen.entity.ItemBrokerageTechnicistDeduction;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 奖金池抵扣查询条件与结果: 连同奖金池行的员工、项目与被抵扣队列的类型.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TechDeductionVO extends ItemBrokerageTechnicistDeduction {
    private Long userId;
    private Long itemId;
    private String cate;
}
