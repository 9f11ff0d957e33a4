/*
 * Stand-in for pl.polidea.treeview.TreeConfigurationException
 * (tree-view-list-android by Polidea, not served by any registry): thrown when a node cannot be placed where the tree builder is asked to put it.
 */
package pl.polidea.treeview;

public class TreeConfigurationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TreeConfigurationException(String detailMessage) {
        super(detailMessage);
    }
}
