/*
 * Adapts ConcertTreeNode objects to Swing's TreeModel by casting each node and delegating child
 * queries to it, so the structure lives in the nodes themselves. Listeners are kept in a Vector
 * created on the first add; setRoot and treeChanged notify them with a structure-changed event at
 * the root, making the JTree reload everything. Edits passed to valueForPathChanged are only
 * printed, not stored.
 */
package orchestra2.gui;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import orchestra2.tasks.ConcertTreeNode;

class PhaseTreeModel implements TreeModel {
    private Object root;
    Vector<TreeModelListener> listeners;

    /**
     * Every node must be a ConcertTreeNode, or the cast throws ClassCastException.
     */
    public int getIndexOfChild(Object parent, Object child) {
        return ((ConcertTreeNode) parent).getIndexOfChild(child);
    }

    public int getChildCount(Object parent) {
        return ((ConcertTreeNode) parent).getChildCount();
    }

    public Object getChild(Object parent, int i) {
        return ((ConcertTreeNode) parent).getChild(i);
    }

    public void setRoot(Object root) {
        this.root = root;
        // Listeners receive the new root as the event path; before the first listener is added
        // nothing is fired.
        fireTreeStructureChanged(root);
    }

    public Object getRoot() {
        return root;
    }

    public boolean isLeaf(Object node) {
        return ((ConcertTreeNode) node).isLeaf();
    }

    /**
     * The new value is printed but not stored, so in-place edits leave the nodes unchanged.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        System.out.println("*** valueForPathChanged : " + path + " --> " + newValue);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        // The Vector exists only after the first addTreeModelListener call.
        if (this.listeners == null) {
            return;
        }

        this.listeners.remove(l);
    }

    public void addTreeModelListener(TreeModelListener l) {
        if (listeners == null) {
            listeners = new Vector<>();
        }

        listeners.addElement(l);
    }

    void treeChanged() {
        fireTreeStructureChanged(root);
    }

    protected void fireTreeStructureChanged(Object changedRoot) {
        if (listeners != null) {
            Iterator<TreeModelListener> l = listeners.iterator();

            // The event path holds only the root, so listeners rebuild the whole tree below it.
            TreeModelEvent e = new TreeModelEvent(this, new Object[]{changedRoot});
            while (l.hasNext()) {
                l.next().treeStructureChanged(e);
            }
        }
    }

}
