/*
 * Holds one tree node: the id, parent link, level, description and payload copied from a
 * TreeNodeInfo, plus the expanded and selected flags and the child list, which
 * InMemoryTreeStateManager changes directly through package access.
 */
package qa.isc.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of an InMemoryTreeStateManager, holding its own expanded and selected state.
 */
public class InMemoryTreeNode<T> {
    final long id;
    final InMemoryTreeNode<T> parent;
    final int level;
    final String description;
    private final T object;
    /**
     * Filled by the manager in the order nodes are added; getChildren hands out this live list
     * rather than a copy.
     */
    private final List<InMemoryTreeNode<T>> children = new ArrayList<>();
    boolean expanded;
    boolean selected;

    InMemoryTreeNode(long id, InMemoryTreeNode<T> parent, TreeNodeInfo<T> info) {
        this.id = id;
        this.parent = parent;
        this.level = info.getLevel();
        this.description = info.getDescription();
        this.object = info.getObject();
        this.expanded = info.isExpanded();
        this.selected = info.isSelected();
    }

    public List<InMemoryTreeNode<T>> getChildren() {
        return children;
    }

    public boolean isSelected() {
        return selected;
    }

    public T getObject() {
        return object;
    }
}
