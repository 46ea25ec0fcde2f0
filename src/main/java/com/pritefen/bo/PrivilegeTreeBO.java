/*
 * A menu node of a post's privilege tree that TreeUtil nests through its id, parent id and order
 * number; equality and hashing use only the id, so a set keeps one node per menu.
 */
package com.pritefen.bo;

import com.pritefen.utils.TreeUtil;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * A menu node of a post's privilege tree with its checked flag; equal by menu id.
 */
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class PrivilegeTreeBO implements TreeUtil.TreeNode<PrivilegeTreeBO> {

    /**
     * Only this field takes part in equals and hashCode, so two nodes of the same menu with
     * different checked flags count as duplicates.
     */
    @EqualsAndHashCode.Include
    private Long id;

    private String name;

    private Long parentId;

    private Integer menuType;

    private Boolean checked;

    private String pcUrl;

    private String pcIcon;

    private String menuNo;

    private String menuCode;

    private Boolean cachedViews;

    private Integer orderNum;

    private List<PrivilegeTreeBO> children;

    @Override
    public Long nodeId() {
        return id;
    }

    @Override
    public Long nodeParentId() {
        return parentId;
    }

    @Override
    public Integer nodeOrder() {
        return orderNum;
    }
}
