/*
 * A menu row extended with its sub-menus, so TreeUtil can nest menus through the id, parent id and
 * order number that the node methods expose.
 */
package com.pritefen.bo;

import com.pritefen.entity.Menu;
import com.pritefen.utils.TreeUtil;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * A menu with its sub-menus.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MenuTreeBO extends Menu implements TreeUtil.TreeNode<MenuTreeBO> {

    private List<MenuTreeBO> children;

    @Override
    public Long nodeId() {
        return getId();
    }

    @Override
    public Long nodeParentId() {
        return getParentId();
    }

    @Override
    public Integer nodeOrder() {
        return getOrderNum();
    }
}
