package com.pritefen.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds trees from flat node lists (by parent id) and flattens trees back.
 */
public class TreeUtil {

    /**
     * A node of a tree: its id, its parent's id, its order among siblings and its children.
     */
    public interface TreeNode<T> {

        Long nodeId();

        Long nodeParentId();

        Integer nodeOrder();

        List<T> getChildren();

        void setChildren(List<T> children);
    }

    private static final Comparator<TreeNode<?>> ORDER =
            Comparator.comparing(TreeNode::nodeOrder, Comparator.nullsLast(Comparator.naturalOrder()));

    /**
     * Flattens trees: every node, parents before their children, each with its children cleared.
     */
    public static <T extends TreeNode<T>> List<T> treeTile(Collection<T> trees) {
        List<T> result = new ArrayList<>();
        if (trees != null) {
            for (T node : trees) {
                List<T> children = node.getChildren();
                node.setChildren(null);
                result.add(node);
                result.addAll(treeTile(children));
            }
        }
        return result;
    }

    /**
     * Nests the nodes under their parents; nodes whose parent is not among them are the roots.
     * Siblings are sorted by their order.
     */
    public static <T extends TreeNode<T>> List<T> buildTree(Collection<T> nodes) {
        Map<Long, T> byId = new LinkedHashMap<>();
        for (T node : nodes) {
            node.setChildren(new ArrayList<>());
            byId.put(node.nodeId(), node);
        }
        List<T> roots = new ArrayList<>();
        for (T node : byId.values()) {
            T parent = node.nodeParentId() == null ? null : byId.get(node.nodeParentId());
            if (parent == null || parent == node) {
                roots.add(node);
            } else {
                parent.getChildren().add(node);
            }
        }
        for (T node : byId.values()) {
            node.getChildren().sort(ORDER);
        }
        roots.sort(ORDER);
        return roots;
    }
}
