package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDate;

/**
 * A visit of a user to a customer.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Visit extends BaseEntity {

    private Long userId;

    private Long customerId;

    private LocalDate visitDate;

    private String content;
}
