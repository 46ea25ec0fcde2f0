package com.pritefen.vo;

import com.pritefen.entity.ItemUserLog;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A work log with its user's and item's names.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemUserLogVO extends ItemUserLog {

    private String userName;

    private String itemName;
}
