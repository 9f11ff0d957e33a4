/*
 * Stand-in for pl.polidea.treeview.TreeStateManager
 * (tree-view-list-android by Polidea, not served by any registry): holds the nodes of a tree and which of them are expanded; the list shows its visible nodes.
 */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

public interface TreeStateManager<T> {

    TreeNodeInfo<T> getNodeInfo(T id);

    /** Level of the node; top-level nodes are at 0. */
    int getLevel(T id);

    /** Parent of the node, null for a top-level node. */
    T getParent(T id);

    /** Adds newChild under parent (null: at top level) after afterChild, or at the end when afterChild is null. */
    void addAfterChild(T parent, T newChild, T afterChild);

    void expandDirectChildren(T id);

    void collapseChildren(T id);

    int getVisibleCount();

    /** The visible nodes, in the order the list shows them. */
    List<T> getVisibleList();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
