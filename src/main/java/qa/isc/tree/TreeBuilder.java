package qa.isc.tree;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds a tree from nodes given in pre-order with their levels: each node goes under the last
 * added node of a lower level, or to the top when there is none.
 */
public class TreeBuilder<T> {
    private final TreeStateManager<T> manager;
    private final Deque<Long> path = new ArrayDeque<>();
    private final Deque<Integer> pathLevels = new ArrayDeque<>();

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    public void sequentiallyAddNextNode(long id, int level, TreeNodeInfo<T> info) {
        while (!pathLevels.isEmpty() && pathLevels.peek() >= level) {
            path.pop();
            pathLevels.pop();
        }

        manager.addNode(path.peek(), id, info);
        path.push(id);
        pathLevels.push(level);
    }
}
