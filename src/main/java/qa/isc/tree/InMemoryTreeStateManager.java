/*
 * Keeps a whole tree in memory for the tree list adapter, with each node reachable both by id from
 * a map and by walking from the ordered top-level list down through each node's children. Every
 * changing call sets flags on the affected nodes and then notifies each registered observer, which
 * is how the adapter reloads its visible ids. Visibility is not stored; it is worked out from the
 * ancestors' expanded flags whenever it is asked for. A parent must be added before its children,
 * because addNode looks the parent up by id.
 */
package qa.isc.tree;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private final Map<Long, InMemoryTreeNode<T>> nodes = new HashMap<>();
    private final List<InMemoryTreeNode<T>> topNodes = new ArrayList<>();
    private final List<DataSetObserver> observers = new ArrayList<>();
    /**
     * Read only when a node is added, so changing it later leaves existing nodes as they are.
     */
    private boolean visibleByDefault;

    @Override
    public void setVisibleByDefault(boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
    }

    @Override
    public void addNode(Long parentId, long id, TreeNodeInfo<T> info) {
        // A parentId that was never added also gives a null parent, so the node is filed as a top
        // node.
        InMemoryTreeNode<T> parent = parentId == null ? null : nodes.get(parentId);
        InMemoryTreeNode<T> node = new InMemoryTreeNode<>(id, parent, info);

        // Forcing expanded makes this node's children visible; the node's own visibility still
        // depends only on its ancestors.
        node.expanded = node.expanded || visibleByDefault;
        nodes.put(id, node);
        (parent == null ? topNodes : parent.getChildren()).add(node);
        changed();
    }

    /**
     * withChildren is taken from the node's actual children, so a fleet holding only vehicles
     * opens like any other fleet.
     */
    @Override
    public TreeNodeInfo<T> getNodeInfo(long id) {
        // The id must already have been added; otherwise node is null and the next line throws a
        // NullPointerException.
        InMemoryTreeNode<T> node = nodes.get(id);

        return new TreeNodeInfo<>(node.getObject(), id, node.description, node.level,
                !node.getChildren().isEmpty(), isVisible(node), node.expanded, node.selected);
    }

    @Override
    public void collapseChildren(long id) {
        for (InMemoryTreeNode<T> node : itWithEverythingBelow(id)) {
            node.expanded = false;
        }
        changed();
    }

    @Override
    public void expandDirectChildren(long id) {
        // Only this node's flag is set, so descendants collapsed earlier stay collapsed and their
        // own children stay hidden.
        nodes.get(id).expanded = true;
        changed();
    }

    @Override
    public void expandEverythingBelow(long id) {
        for (InMemoryTreeNode<T> node : itWithEverythingBelow(id)) {
            node.expanded = true;
        }
        changed();
    }

    @Override
    public void selectItWithEverythingBelow(long id) {
        for (InMemoryTreeNode<T> node : itWithEverythingBelow(id)) {
            node.selected = true;
        }
        changed();
    }

    @Override
    public void unSelectItWithEverythingBelow(long id) {
        for (InMemoryTreeNode<T> node : itWithEverythingBelow(id)) {
            node.selected = false;
        }
        changed();
    }

    @Override
    public List<InMemoryTreeNode<T>> getAllNodesInSpecificLevel() {
        List<InMemoryTreeNode<T>> result = new ArrayList<>();
        walk(topNodes, result, false);
        return result;
    }

    @Override
    public List<Long> getVisibleList() {
        List<InMemoryTreeNode<T>> visible = new ArrayList<>();
        walk(topNodes, visible, true);

        List<Long> ids = new ArrayList<>();
        for (InMemoryTreeNode<T> node : visible) {
            ids.add(node.id);
        }
        return ids;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    private boolean isVisible(InMemoryTreeNode<T> node) {
        // Example: in A > B > C with A expanded and B collapsed, C is hidden because B is checked
        // first; a top node has no parent and is therefore visible.
        for (InMemoryTreeNode<T> up = node.parent; up != null; up = up.parent) {
            if (!up.expanded) {
                return false;
            }
        }
        return true;
    }

    private List<InMemoryTreeNode<T>> itWithEverythingBelow(long id) {
        InMemoryTreeNode<T> node = nodes.get(id);
        List<InMemoryTreeNode<T>> result = new ArrayList<>();
        result.add(node);
        // The node itself comes first, then all its descendants whether or not they are expanded.
        walk(node.getChildren(), result, false);
        return result;
    }

    /**
     * Adds the nodes in pre-order; with onlyVisible it does not descend into collapsed nodes.
     */
    private void walk(List<InMemoryTreeNode<T>> from, List<InMemoryTreeNode<T>> out, boolean onlyVisible) {
        for (InMemoryTreeNode<T> node : from) {
            out.add(node);
            if (!onlyVisible || node.expanded) {
                walk(node.getChildren(), out, onlyVisible);
            }
        }
    }

    private void changed() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
