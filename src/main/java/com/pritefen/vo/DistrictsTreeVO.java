package com.pritefen.vo;

import com.pritefen.utils.TreeUtil;
import lombok.Data;

import java.util.List;

/**
 * Node of the districts tree: value (id), label (name), parent and order.
 */
@Data
public class DistrictsTreeVO implements TreeUtil.TreeNode<DistrictsTreeVO> {

    private Long value;

    private String label;

    private Long parentId;

    private Integer order;

    private List<DistrictsTreeVO> children;

    @Override
    public Long nodeId() {
        return value;
    }

    @Override
    public Long nodeParentId() {
        return parentId;
    }

    @Override
    public Integer nodeOrder() {
        return order;
    }
}
