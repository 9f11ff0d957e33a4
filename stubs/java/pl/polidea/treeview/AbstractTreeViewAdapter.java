/*
 * Stand-in for pl.polidea.treeview.AbstractTreeViewAdapter
 * (tree-view-list-android by Polidea, not served by any registry): the list adapter of a TreeViewList. Each row shows the node's own view (from getNewChildView or
 * updateView) indented by its level, after an expand/collapse sign for nodes with children; the row's tag
 * is the node id. A click on a node with children expands it, or collapses it when the list is collapsible.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    private static final int INDENT_DP = 20;
    private static final int INDICATOR_ID = 1;
    private static final int FRAME_ID = 2;

    private final Activity mActivity;
    private final TreeStateManager<T> mTreeStateManager;
    private final int mNumberOfLevels;
    private boolean mCollapsible = true;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
        mActivity = activity;
        mTreeStateManager = treeStateManager;
        mNumberOfLevels = numberOfLevels;
        treeStateManager.registerDataSetObserver(mObserver);
    }

    /** A new view for the node; the adapter puts it into the row. */
    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    /** Fills a view made by getNewChildView for another node. */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    public Activity getActivity() {
        return mActivity;
    }

    public TreeStateManager<T> getManager() {
        return mTreeStateManager;
    }

    public T getTreeId(int position) {
        return mTreeStateManager.getVisibleList().get(position);
    }

    public TreeNodeInfo<T> getTreeNodeInfo(int position) {
        return mTreeStateManager.getNodeInfo(getTreeId(position));
    }

    void setCollapsible(boolean collapsible) {
        mCollapsible = collapsible;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTreeStateManager.getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> nodeInfo = getTreeNodeInfo(position);
        LinearLayout row;
        View childView;
        if (convertView == null) {
            row = new LinearLayout(mActivity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView indicator = new TextView(mActivity);
            indicator.setId(INDICATOR_ID);
            indicator.setGravity(Gravity.CENTER);
            int indent = dp(INDENT_DP);
            row.addView(indicator, new LinearLayout.LayoutParams(indent, ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout frame = new FrameLayout(mActivity);
            frame.setId(FRAME_ID);
            row.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            childView = getNewChildView(nodeInfo);
            frame.addView(childView);
        } else {
            row = (LinearLayout) convertView;
            FrameLayout frame = (FrameLayout) row.findViewById(FRAME_ID);
            childView = frame.getChildAt(0);
            updateView(childView, nodeInfo);
        }
        TextView indicator = (TextView) row.findViewById(INDICATOR_ID);
        if (nodeInfo.isWithChildren() && (mCollapsible || !nodeInfo.isExpanded())) {
            indicator.setText(nodeInfo.isExpanded() ? "\u25BE" : "\u25B8");
        } else {
            indicator.setText("");
        }
        int level = Math.min(nodeInfo.getLevel(), Math.max(mNumberOfLevels, 1) - 1);
        row.setPadding(dp(INDENT_DP) * Math.max(level, 0), 0, 0, 0);
        row.setTag(nodeInfo.getId());
        return row;
    }

    private int dp(int value) {
        return (int) (value * mActivity.getResources().getDisplayMetrics().density);
    }

    /** Called with the clicked row and its node id. */
    public void handleItemClick(View view, Object id) {
        @SuppressWarnings("unchecked")
        T nodeId = (T) id;
        TreeNodeInfo<T> info = mTreeStateManager.getNodeInfo(nodeId);
        if (!info.isWithChildren()) {
            return;
        }
        if (info.isExpanded()) {
            if (mCollapsible) {
                mTreeStateManager.collapseChildren(nodeId);
            }
        } else {
            mTreeStateManager.expandDirectChildren(nodeId);
        }
    }
}
