/*
 * Builds an eight-node tree from the LEVELS pre-order table into an InMemoryTreeStateManager and
 * checks which node ids are visible after expanding and collapsing, and which are selected after
 * selecting and unselecting subtrees. setUp gives each test a new manager whose nodes start
 * hidden. Each node's id is its index in LEVELS.
 */
package qa.isc.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InMemoryTreeStateManagerTest {
    // Pre-order levels of: 0 { 1 { 2, 3 }, 4 { 5 } }, 6 { 7 }
    private static final int[] LEVELS = {0, 1, 2, 2, 1, 2, 0, 1};

    private TreeStateManager<Object> manager;

    @Before
    public void setUp() {
        manager = build(false);
    }

    /**
     * Visibility by default is set before any node is added, and nodes go in id order, each
     * carrying its own id and level.
     */
    private static TreeStateManager<Object> build(boolean visibleByDefault) {
        TreeStateManager<Object> manager = new InMemoryTreeStateManager<>();
        manager.setVisibleByDefault(visibleByDefault);
        TreeBuilder<Object> builder = new TreeBuilder<>(manager);
        for (int i = 0; i < LEVELS.length; i++) {
            builder.sequentiallyAddNextNode(i, LEVELS[i], new TreeNodeInfo<>(null, i, "n" + i, LEVELS[i], false, false, false, false));
        }
        return manager;
    }

    private static List<Long> ids(long... ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }

    @Test
    public void expandShowsDirectChildrenAndCollapseHidesTheWholeSubtree() {
        // With nodes hidden by default only the two roots show.
        assertEquals(ids(0, 6), manager.getVisibleList());

        manager.expandDirectChildren(0);
        assertEquals(ids(0, 1, 4, 6), manager.getVisibleList());
        assertTrue(manager.getNodeInfo(0).isExpanded());

        manager.expandDirectChildren(1);
        // Node 1's children are listed just after it in pre-order, ahead of its sibling 4.
        assertEquals(ids(0, 1, 2, 3, 4, 6), manager.getVisibleList());

        manager.collapseChildren(0);
        assertEquals(ids(0, 6), manager.getVisibleList());
        assertFalse(manager.getNodeInfo(0).isExpanded());

        // Collapsing closed the nodes below too, so reopening shows only direct children.
        manager.expandDirectChildren(0);
        assertEquals(ids(0, 1, 4, 6), manager.getVisibleList());
    }

    @Test
    public void expandEverythingBelowShowsTheWholeSubtreeOnly() {
        manager.expandEverythingBelow(0);
        assertEquals(ids(0, 1, 2, 3, 4, 5, 6), manager.getVisibleList());

        // When nodes are visible by default, all eight show without any expanding.
        assertEquals(ids(0, 1, 2, 3, 4, 5, 6, 7), build(true).getVisibleList());
    }

    @Test
    public void selectionAppliesToTheNodeAndEverythingBelow() {
        manager.selectItWithEverythingBelow(1);
        // Selecting node 1 takes its subtree, 2 and 3, but not its parent 0.
        assertEquals(ids(1, 2, 3), selectedIds());

        manager.selectItWithEverythingBelow(6);
        assertEquals(ids(1, 2, 3, 6, 7), selectedIds());

        // Unselecting from 0 clears 1, 2 and 3 even though 0 was never selected, and leaves the
        // other root's subtree selected.
        manager.unSelectItWithEverythingBelow(0);
        assertEquals(ids(6, 7), selectedIds());
    }

    /**
     * Collects selected ids in the order getAllNodesInSpecificLevel returns them; the expected
     * lists are in id order, so the assertions also check that order.
     */
    private List<Long> selectedIds() {
        List<Long> selected = new ArrayList<>();
        for (InMemoryTreeNode<Object> node : manager.getAllNodesInSpecificLevel()) {
            if (node.isSelected()) {
                selected.add(node.id);
            }
        }
        return selected;
    }
}
