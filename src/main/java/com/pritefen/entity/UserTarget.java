/*
 * Maps a user's performance targets, with saleTarget for signed sales and paymentTarget for
 * collections, both held as Double.
 */
package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 员工年度业绩目标（签单、回款）.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserTarget extends BaseEntity {
    private Long userId;
    private Double saleTarget;
    private Double paymentTarget;
}
