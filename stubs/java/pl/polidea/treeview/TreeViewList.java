/*
 * Stand-in for pl.polidea.treeview.TreeViewList
 * (tree-view-list-android by Polidea, not served by any registry): a ListView that shows a tree through an AbstractTreeViewAdapter and passes row clicks to it.
 */
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {
    private AbstractTreeViewAdapter<?> mTreeAdapter;
    private boolean mCollapsible = true;

    public TreeViewList(Context context) {
        super(context);
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeViewList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!(adapter instanceof AbstractTreeViewAdapter)) {
            throw new TreeConfigurationException("The adapter is not of TreeViewAdapter type");
        }
        mTreeAdapter = (AbstractTreeViewAdapter<?>) adapter;
        mTreeAdapter.setCollapsible(mCollapsible);
        super.setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTreeAdapter.handleItemClick(view, view.getTag());
            }
        });
    }

    public void setCollapsible(boolean collapsible) {
        mCollapsible = collapsible;
        if (mTreeAdapter != null) {
            mTreeAdapter.setCollapsible(collapsible);
        }
    }
}
