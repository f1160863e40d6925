package qa.isc.tree;

/**
 * A snapshot of one tree node. The manager returns a fresh one from getNodeInfo, so the state
 * flags are those of the moment it was made.
 */
public class TreeNodeInfo<T> {
    private final T object;
    private long id;
    private final String description;
    private final int level;
    private final boolean withChildren;
    private final boolean visible;
    private final boolean expanded;
    private final boolean selected;

    public TreeNodeInfo(T object, long id, String description, int level, boolean withChildren,
                        boolean visible, boolean expanded, boolean selected) {
        this.object = object;
        this.id = id;
        this.description = description;
        this.level = level;
        this.withChildren = withChildren;
        this.visible = visible;
        this.expanded = expanded;
        this.selected = selected;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public T getObject() {
        return object;
    }

    public String getDescription() {
        return description;
    }

    public int getLevel() {
        return level;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }

    boolean isSelected() {
        return selected;
    }
}
