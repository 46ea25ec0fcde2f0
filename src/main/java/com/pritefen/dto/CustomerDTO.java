package com.pritefen.dto;

import com.pritefen.entity.Customer;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A customer with its manager's name; on a change of manager, the former manager.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CustomerDTO extends Customer {

    private String userName;

    private Long originalUserId;
}
