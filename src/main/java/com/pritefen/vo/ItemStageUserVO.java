package com.pritefen.vo;

import com.pritefen.entity.ItemStageUser;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A stage participant or item member with the user's name.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ItemStageUserVO extends ItemStageUser {

    private String userName;
}
