package qa.isc.tree;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Holds a tree of nodes with their expanded and selected state. A node is visible when all its
 * ancestors are expanded. Every change is reported to the registered observers.
 */
public interface TreeStateManager<T> {

    /**
     * When true, nodes added afterwards start expanded, so the whole tree shows.
     */
    void setVisibleByDefault(boolean visibleByDefault);

    /**
     * Adds a node as the last child of parentId, or as the last top node when parentId is null.
     */
    void addNode(Long parentId, long id, TreeNodeInfo<T> info);

    TreeNodeInfo<T> getNodeInfo(long id);

    /**
     * Collapses the node and every node below it.
     */
    void collapseChildren(long id);

    void expandDirectChildren(long id);

    void expandEverythingBelow(long id);

    void selectItWithEverythingBelow(long id);

    void unSelectItWithEverythingBelow(long id);

    /**
     * Every node of the tree, each parent before its children.
     */
    List<InMemoryTreeNode<T>> getAllNodesInSpecificLevel();

    /**
     * The ids of the visible nodes in display order.
     */
    List<Long> getVisibleList();

    void registerDataSetObserver(DataSetObserver observer);
}
