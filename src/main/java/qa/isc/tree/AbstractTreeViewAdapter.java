package qa.isc.tree;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Lists the visible nodes of a TreeStateManager, one row per node, indented by level. The list
 * is refreshed whenever the manager reports a change.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    private static final int INDENT_DP = 20;

    private final Activity activity;
    private final TreeStateManager<T> manager;
    private final int numberOfLevels;
    private final int indentWidth;
    private List<Long> visibleIds;

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> manager, int numberOfLevels) {
        this.activity = activity;
        this.manager = manager;
        this.numberOfLevels = numberOfLevels;
        this.indentWidth = (int) (INDENT_DP * activity.getResources().getDisplayMetrics().density);
        this.visibleIds = manager.getVisibleList();

        manager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                visibleIds = AbstractTreeViewAdapter.this.manager.getVisibleList();
                notifyDataSetChanged();
            }
        });
    }

    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    /**
     * Binds a row made by getNewChildView to another node of the same level.
     */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    public abstract Drawable getBackgroundDrawable(TreeNodeInfo<T> treeNodeInfo);

    public Activity getActivity() {
        return activity;
    }

    public TreeStateManager<T> getManager() {
        return manager;
    }

    public long getTreeId(int position) {
        return visibleIds.get(position);
    }

    /**
     * A click on a node with children opens it when closed and closes it when open.
     */
    public void handleItemClick(View view, Object id) {
        TreeNodeInfo<T> info = manager.getNodeInfo((Long) id);

        if (info.isWithChildren()) {
            if (info.isExpanded()) {
                manager.collapseChildren((Long) id);
            } else {
                manager.expandDirectChildren((Long) id);
            }
        }
    }

    @Override
    public int getCount() {
        return visibleIds.size();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    @Override
    public long getItemId(int position) {
        return getTreeId(position);
    }

    // Rows are recycled only within one level.
    @Override
    public int getViewTypeCount() {
        return numberOfLevels;
    }

    @Override
    public int getItemViewType(int position) {
        return manager.getNodeInfo(getTreeId(position)).getLevel();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> info = manager.getNodeInfo(getTreeId(position));
        View view;

        if (convertView == null) {
            view = getNewChildView(info);
            // A recycled row comes from the same level, so it keeps this indentation.
            view.setPaddingRelative(view.getPaddingStart() + info.getLevel() * indentWidth, view.getPaddingTop(),
                    view.getPaddingEnd(), view.getPaddingBottom());
        } else {
            view = updateView(convertView, info);
        }

        view.setBackground(getBackgroundDrawable(info));
        return view;
    }
}
