package com.pritefen.entity;

import com.pritefen.common.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Menu, page or button of the front end; the privilege trees are built from these rows.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Menu extends BaseEntity {

    private String name;

    private Long parentId;

    private Integer menuType;

    private String pcUrl;

    private String pcIcon;

    private String menuNo;

    private String menuCode;

    private Boolean cachedViews;

    private Integer orderNum;
}
