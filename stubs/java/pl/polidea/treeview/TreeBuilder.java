/*
 * Stand-in for pl.polidea.treeview.TreeBuilder
 * (tree-view-list-android by Polidea, not served by any registry): fills a TreeStateManager from nodes given in pre-order with their levels.
 */
package pl.polidea.treeview;

public class TreeBuilder<T> {
    private final TreeStateManager<T> mManager;
    private T mLastAdded = null;
    private int mLastLevel = -1;

    public TreeBuilder(TreeStateManager<T> manager) {
        mManager = manager;
    }

    /**
     * Adds the node after the one added last: as its child when level is one deeper, otherwise under
     * the last added node's ancestor at level - 1.
     *
     * @throws TreeConfigurationException when no node of level - 1 can be the parent
     */
    public synchronized void sequentiallyAddNextNode(T id, int level) {
        T parent;
        if (mLastAdded == null || level <= 0) {
            parent = null;
        } else if (level > mLastLevel) {
            parent = mLastAdded;
        } else {
            parent = mManager.getParent(mLastAdded);
            while (parent != null && mManager.getLevel(parent) >= level) {
                parent = mManager.getParent(parent);
            }
        }
        int parentLevel = parent == null ? -1 : mManager.getLevel(parent);
        if (parentLevel != level - 1) {
            throw new TreeConfigurationException("Trying to add node " + id + " at level " + level
                    + " under " + (parent == null ? "the top" : parent + " of level " + parentLevel)
                    + ": levels must go down one at a time");
        }
        mManager.addAfterChild(parent, id, null);
        mLastAdded = id;
        mLastLevel = level;
    }
}
