/*
 * Stand-in for pl.polidea.treeview.InMemoryTreeStateManager
 * (tree-view-list-android by Polidea, not served by any registry): keeps the tree in memory. Top-level nodes are always visible; the children of a node are visible
 * while it is expanded (and visible itself). New nodes start expanded only when visibleByDefault is set.
 */
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private final Node<T> mRoot = new Node<>(null, null, -1);
    private final Map<T, Node<T>> mNodes = new HashMap<>();
    private final List<DataSetObserver> mObservers = new ArrayList<>();
    private boolean mVisibleByDefault = true;
    private List<T> mVisibleListCache;

    private static class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<>();
        boolean expanded;

        Node(T id, Node<T> parent, int level) {
            this.id = id;
            this.parent = parent;
            this.level = level;
        }
    }

    public void setVisibleByDefault(boolean visibleByDefault) {
        mVisibleByDefault = visibleByDefault;
    }

    private Node<T> getNode(T id) {
        if (id == null) {
            return mRoot;
        }
        Node<T> node = mNodes.get(id);
        if (node == null) {
            throw new IllegalArgumentException("The tree does not contain " + id);
        }
        return node;
    }

    private boolean isVisible(Node<T> node) {
        for (Node<T> parent = node.parent; parent != mRoot; parent = parent.parent) {
            if (!parent.expanded) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> node = getNode(id);
        return new TreeNodeInfo<>(id, node.level, !node.children.isEmpty(), isVisible(node), node.expanded);
    }

    @Override
    public synchronized int getLevel(T id) {
        return getNode(id).level;
    }

    @Override
    public synchronized T getParent(T id) {
        return getNode(id).parent.id;
    }

    @Override
    public synchronized void addAfterChild(T parent, T newChild, T afterChild) {
        if (mNodes.containsKey(newChild)) {
            throw new TreeConfigurationException("The node " + newChild + " is already in the tree");
        }
        Node<T> parentNode = getNode(parent);
        Node<T> node = new Node<>(newChild, parentNode, parentNode.level + 1);
        node.expanded = mVisibleByDefault;
        int index = parentNode.children.size();
        if (afterChild != null) {
            index = parentNode.children.indexOf(getNode(afterChild)) + 1;
        }
        parentNode.children.add(index, node);
        mNodes.put(newChild, node);
        changed();
    }

    @Override
    public synchronized void expandDirectChildren(T id) {
        Node<T> node = getNode(id);
        if (!node.expanded) {
            node.expanded = true;
            changed();
        }
    }

    @Override
    public synchronized void collapseChildren(T id) {
        Node<T> node = getNode(id);
        if (node == mRoot) {
            for (Node<T> child : node.children) {
                child.expanded = false;
            }
        } else {
            node.expanded = false;
        }
        changed();
    }

    @Override
    public synchronized int getVisibleCount() {
        return getVisibleList().size();
    }

    @Override
    public synchronized List<T> getVisibleList() {
        if (mVisibleListCache == null) {
            List<T> visible = new ArrayList<>();
            addVisible(mRoot, visible);
            mVisibleListCache = visible;
        }
        return mVisibleListCache;
    }

    private void addVisible(Node<T> node, List<T> visible) {
        for (Node<T> child : node.children) {
            visible.add(child.id);
            if (child.expanded) {
                addVisible(child, visible);
            }
        }
    }

    private void changed() {
        mVisibleListCache = null;
        for (DataSetObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }
}
