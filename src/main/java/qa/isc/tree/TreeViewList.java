package qa.isc.tree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView for an AbstractTreeViewAdapter: a row click goes to the adapter's handleItemClick
 * with the row's tree id.
 */
public class TreeViewList extends ListView {
    private AbstractTreeViewAdapter<?> treeAdapter;

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                treeAdapter.handleItemClick(view, treeAdapter.getTreeId(position));
            }
        });
    }

    public void setAdapter(AbstractTreeViewAdapter<?> adapter) {
        treeAdapter = adapter;
        super.setAdapter(adapter);
    }
}
