/*
 * Models one edge of the phase hierarchy as a tree node: a link joins a parent phase to a child
 * phase with a conversion factor expression, and the child phase's own children list supplies this
 * node's children. Each constructed link registers itself with its child phase, and remove
 * detaches it from both the child's parents and the parent's children.
 */
package orchestra2.gui;

import orchestra2.tasks.ConcertTreeNode;

/**
 * PhaseLink represents the relation between a phase and one of its child phases in the phase hierarchy tree.
 */
class PhaseLink implements ConcertTreeNode {
    String factor;
    Phase childPhase, parent;
    ReactionDatabase rdb;

    PhaseLink(Phase parent, Phase childPhase, String factor, ReactionDatabase rdb) {
        this.childPhase = childPhase;
        this.factor = factor;
        this.parent = parent;
        this.rdb = rdb;

        childPhase.addParent(this);
    }

    void remove() {
        this.childPhase.removeParent(this);
        this.parent.children.remove(this);
    }

    /**
     * Only the child phase of p is reused; p's own factor is dropped and replaced by expr.
     */
    void add(PhaseLink p, String expr) {
        // The new link is appended below this link's child phase, which is its parent.
        childPhase.children.add(new PhaseLink(childPhase, p.childPhase, expr, rdb));
    }

    void add(Phase thisPhase, String expr) {
        childPhase.children.add(new PhaseLink(childPhase, thisPhase, expr, rdb));
    }

    void prepareWrite() {
        childPhase.prepareWrite();
    }

    /**
     * Text shown in the JTree: the dummy root gets a fixed label, and a selected phase A with
     * factor 2 shows as "A    (2)".
     */
    public String toString() {
        if (childPhase.name.equalsIgnoreCase("Dummy")) {
            return "Reactions in all phases";
        }
        if (childPhase.selected) {
            return childPhase.name + "    (" + factor + ")";
        } else {
            return "   ( not selected )" + childPhase.name;
        }
    }

    /**
     * Counts come from the child phase, so all links to the same phase show the same subtree.
     */
    public int getChildCount() {
        return childPhase.children.size();
    }

    public ConcertTreeNode getChild(int index) {
        return childPhase.children.get(index);
    }

    public boolean isLeaf() {
        return (childPhase.children.size() == 0);
    }

    public int getIndexOfChild(Object child) {
        return childPhase.children.indexOf(child);
    }

    public void removeChild(String name) {
        childPhase.removeChild(name);
    }
}
