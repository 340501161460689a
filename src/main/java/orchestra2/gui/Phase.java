package orchestra2.gui;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A phase with the links to its child phases and to its parents.
 */
class Phase {
    String name;
    String factor;
    boolean selected = false;
    boolean written = false;
    List<PhaseLink> children = new ArrayList<>();
    List<PhaseLink> parents = new ArrayList<>();

    Phase(String name, String factor) {
        this.name = name;
        this.factor = factor;
    }

    void unselect() {
        selected = false;
    }

    void addParent(PhaseLink link) {
        parents.add(link);
    }

    void removeParent(PhaseLink link) {
        parents.remove(link);
    }

    void addChildPhase(Phase child, String expr, ReactionDatabase rdb) {
        children.add(new PhaseLink(this, child, expr, rdb));
    }

    void removeChild(String name) {
        children.removeIf(link -> {
            if (!link.childPhase.name.equals(name))
                return false;
            link.childPhase.removeParent(link);
            return true;
        });
    }

    void prepareWrite() {
        written = false;
        for (PhaseLink link : children)
            link.prepareWrite();
    }

    /**
     * A phase is defined where it is first written; every later link to it is a link_phase.
     * Only the dummy root hangs from a link without a parent; the phases below it are written
     * without one.
     */
    void writeChildren(Writer out) throws IOException {
        for (PhaseLink link : children) {
            Phase child = link.childPhase;
            if (child.written) {
                out.write("@link_phase(" + child.name + ", " + name + ", " + link.factor + ")\n");
            } else {
                child.written = true;
                if (parents.get(0).parent == null)
                    out.write("@phase(" + child.name + ")\n");
                else
                    out.write("@phase(" + child.name + ", " + name + ", " + link.factor + ")\n");
                child.writeChildren(out);
            }
        }
    }

    /**
     * The factor from this phase to the given one below it, the factors along the path joined by
     * *; "" when it is not below this phase.
     */
    String getConversionFactorExpression(Phase phase) {
        for (PhaseLink link : children)
            if (link.childPhase == phase)
                return link.factor;
        for (PhaseLink link : children) {
            String expr = link.childPhase.getConversionFactorExpression(phase);
            if (!expr.isEmpty())
                return link.factor + "*" + expr;
        }
        return "";
    }
}
