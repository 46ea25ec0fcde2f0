/*
 * Carries one payment's id and its amount as a pair.
 */
package com.pritefen.dto;

import lombok.Data;

import java.math.BigDecimal;

/**
 * 一笔回款: id 与金额.
 */
@Data
public class PaymentDetailDTO {
    private Long paymentId;
    private BigDecimal paymentAmount;
}
