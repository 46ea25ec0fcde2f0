package com.pritefen.vo;

import com.pritefen.entity.Item;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An item with its manager's name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemVO extends Item {

    private String userName;
}
