package orchestra2.gui;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.Writer;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import orchestra2.expander.OObject;
import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;
import orchestra2.kernel.ReadException;

/**
 * PhaseEditor is a panel that displays a JTree of Phases through which the user can navigate.
 * Selecting a Phase from this tree displays the AReactionTable corresponding to this Phase on the right side of the panel.
 * <p>
 * Phases are read from "@phase" and "@link_phase" definitions. Each phase stores the links to its direct children
 * together with a conversion factor expression. Phases that are not linked to a parent are shown below a dummy root.
 */
public class PhaseEditor {
    /**
     * Outer container returned by getPanel(); it holds the split pane with the phase tree on the
     * left and rightPanel on the right.
     */
    JPanel panel = new JPanel();

    /**
     * Tree in which the Phases and Phase hierarchies read from a file are listed and through which the
     * user can navigate.
     **/
    JTree phaseTree = new JTree();

    /**
     * Model for the JTree in which Phases and Phase hierarchies are displayed for the user.
     */
    PhaseTreeModel treeModel;

    /**
     * Phases by name.
     */
    TreeMap<String, Phase> phases = new TreeMap<String, Phase>();

    /**
     * PhaseLink for the Phase hierarchies represented in the JTree. It may be considered the root of the tree-like structure
     * into which all phases are brought for visualization.
     */
    PhaseLink rootPhase;

    /**
     * Dummy phase under which all phases without a parent are placed; used when writing the phase
     * list and phase hierarchy definitions to files.
     */
    Phase dummyRoot;

    /**
     * The ReactionDatabase for which these reactions are shown.
     */
    ReactionDatabase rdb;

    /**
     * rightPanel frames the right side of the split pane; editorPanel is emptied and refilled with
     * the reaction table of each selected node.
     */
    final JPanel rightPanel;
    final JPanel editorPanel;

    /**
     * Initializes the Panel in which the AReactionTables are shown when the user selects them in the JTree.
     */
    void initialiseRightPanel() {
        // initialise editor panel
        editorPanel.removeAll();
        // Shows the same all-entities table as selecting the Dummy node in the tree.
        AReactionTable rt = new AReactionTable("All", rdb.finder, this.editorPanel, rdb);
        rt.getEntities();
        rt.refresh();
        editorPanel.revalidate();
    }

    /**
     * Constructor for the PhaseEditor class.
     */
    PhaseEditor(ReactionDatabase rdb) {
        /* The phase hierarchy is displayed in a JTree on the left.
        Selecting one of the nodes shows the reaction table of that Phase in the right pane. */

        rightPanel = new JPanel(new BorderLayout());

        editorPanel = new JPanel(new BorderLayout());

        this.rdb = rdb;
        treeModel = new PhaseTreeModel();
        dummyRoot = new Phase("Dummy", "1");
        dummyRoot.written = true;
        // The model root is a link without a parent to the dummy phase; every phase not yet linked
        // to a parent is kept as a child of this dummy, so the tree always has a single root.
        rootPhase = new PhaseLink(null, dummyRoot, "", rdb);
        // No listener is registered yet, so setRoot fires no event here; the JTree built next
        // reads the root directly.
        treeModel.setRoot(rootPhase);
        // Replaces the JTree from the field initialiser so that the shown tree uses this model.
        phaseTree = new JTree(treeModel);
        // Only put in the name map, not below the root, so it can be found by getPhase but does
        // not appear in the tree.
        phases.put("temporary", new Phase("temporary", "1"));

        // panel for the reaction box
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("Phase Hierarchy and Entities"));

        //the tree

        phaseTree.setEditable(true);
        phaseTree.setVisible(true);

        rightPanel.add(new JScrollPane(editorPanel), BorderLayout.CENTER);
        rightPanel.add(editorPanel);


        /* Selecting a phase node of the JTree triggers valueChanged().
           This opens the AReactionTable corresponding to that Phase in the
           right panel*/

        phaseTree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent event) {
                // Null when the selection is cleared; the editor panel is still emptied below and
                // then stays empty.
                TreePath tp = event.getNewLeadSelectionPath();

                try {
                    editorPanel.removeAll();

                    if (tp != null) {
                        // Every node is a PhaseLink; a failing cast is caught below, its message
                        // is printed and the panel stays empty.
                        PhaseLink link = (PhaseLink) tp.getLastPathComponent();
                        // extracts the name of the selected Phase
                        String name = link.childPhase.name;
                        // if the Dummy node of the PhaseTreeModel is selected, all Entities are shown

                        if (name.equalsIgnoreCase("Dummy")) {
                            // The name is compared ignoring case, so a phase named "dummy" also
                            // shows all entities.
                            new AReactionTable("all", rdb.finder, editorPanel, rdb);
                        } else {
                            // initialise the reaction table for the selected Phase
                            new AReactionTable(name, rdb.finder, editorPanel, rdb);
                        }
                        editorPanel.revalidate();
                    }

                } catch (ClassCastException e) {
                    IO.println(e.getMessage());


                }
            }
        });

        JScrollPane treeView = new JScrollPane(phaseTree);
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, rightPanel);
        splitPane.setDividerLocation(300);
        splitPane.setDividerSize(3);
        panel.add(splitPane, BorderLayout.CENTER);

        phaseTree.putClientProperty("JTree.lineStyle", "Angled");

    }

    /**
     * Constructs the internal Phase hierarchy structure from the "@phase" and "@link_phase"
     * definitions; "@class:" definitions are skipped.
     */
    void readPhasesFromFile(OrchestraReader in) throws IOException, ReadException {
        // read phases from file

        phases.forEach((s, phase) -> {
            // All known phases are unselected first, so after reading only phases named by
            // "@phase" in this input are selected; phases from earlier reads stay in the tree,
            // shown as not selected.
            phase.unselect();
        });

        int b;
        // Text outside an '@' keyword is skipped, and unknown keywords are ignored.
        while ((b = in.read()) != -1) {
            if (b == '@') {
                String word = in.readWord();
                // A class block is consumed whole (name, parameter list and body), so its contents
                // are never scanned for keywords.
                if (word.equalsIgnoreCase("class:")) {
                    in.readWord();
                    OObject.readParameterList(in);
                    OObject.readBodytext(in);
                } else if (word.equalsIgnoreCase("phase")) {
                    ParameterList data = new ParameterList(in);
                    // An existing phase of that name is reused, so a repeated "@phase" only marks
                    // it selected again.
                    Phase p = addPhase(data.get(0));
                    p.selected = true;

                    // Exactly three parameters (name, parent, factor expression) also link the
                    // phase; with fewer it stays below the dummy root.
                    if (data.size() == 3) {
                        linkPhase(data.get(0), data.get(1), data.get(2));
                    }
                } else if (word.equalsIgnoreCase("link_phase")) {
                    ParameterList data = new ParameterList(in);
                    // Both phases must already be defined; linkPhase reports a link to an unknown
                    // name and skips it.
                    linkPhase(data.get(0), data.get(1), data.get(2));
                }
            }
        }
        // The tree is refreshed once after the whole input, not per definition.
        refreshTree();
    }

    /**
     * Allows for tree updates after phase imports.
     */
    void refreshTree() {
        phaseTree.treeDidChange();
        // A structure change from the root collapses the tree, so rows are expanded again below.
        treeModel.treeChanged();

        // The row count grows as each row expands, so children of expanded rows are reached too,
        // but only nodes within the first 31 rows are expanded.
        for (int i = 0; i <= 30; i++) {
            phaseTree.expandRow(i);
        }

        phaseTree.setVisible(true);
    }

    /**
     * Returns the phase with the given name, creating it below the root if it does not exist yet.
     */
    Phase addPhase(String name) {
        Phase phase = phases.get(name);
        if (phase == null) {
            // A new phase gets an empty factor and sits below the dummy root with factor "1" until
            // linkPhase moves it.
            phase = new Phase(name, "");
            phases.put(name, phase);
            rootPhase.add(phase, "1");
        }
        return phase;
    }

    /**
     * Auxiliary for Phase search, used for linking and setting properties of a phase/phase hierarchy.
     */
    Phase getPhaseOrCreate(String name) {
        if (getPhase(name) == null) {
            addPhase(name);
        }
        return getPhase(name);
    }

    /**
     * Auxiliary for Phase search.
     */
    Phase getPhase(String name) {
        return phases.get(name);
    }

    /**
     * Tries to link a child Phase to a parent Phase with the given conversion factor expression.
     */
    void linkPhase(String name, String parentName, String expr) {
        Phase p1 = getPhase(name);
        Phase p2 = getPhase(parentName);

        if (p2 == p1 && p1 != null) {
            IO.showMessage("Phase " + parentName + " linked to itself!!");
            return;
        }

        if (p2 == null) {
            IO.showMessage("parent phase " + parentName + " was not defined!");
            return;
        }

        if (p1 == null) {
            IO.showMessage("child phase " + name + " was not defined!");
            return;
        }

        p2.addChildPhase(p1, expr, rdb);

        // Once linked to a parent, the phase leaves the top level and is shown only below its
        // parent.
        rootPhase.removeChild(name);
    }

    /**
     * Adds a phase and links it to its parent phase.
     */
    void addPhase(String name, String parentName, String expr) {
        // The child is created if needed, but the parent must already exist; otherwise the child
        // stays below the dummy root.
        addPhase(name);
        linkPhase(name, parentName, expr);
    }

    JPanel getPanel() {
        return panel;
    }

    /**
     * Writes the phase definitions to the given writer.
     */
    void write(Writer out) throws IOException {
        rootPhase.prepareWrite();
        // Set after prepareWrite, so the dummy counts as written whatever prepareWrite did to the
        // flag; output starts with its children, the top-level phases.
        dummyRoot.written = true;
        dummyRoot.writeChildren(out);
    }

    /**
     * Returns the conversion factor expression between the selected phase and the parent phase,
     * or an empty string if either phase is unknown.
     */
    String getConversionFactorExpression(String selectedPhase, String parentPhase) {
        Phase parent = phases.get(parentPhase);
        Phase child = phases.get(selectedPhase);
        // Unknown names give an empty expression instead of null.
        if (parent == null || child == null) return "";
        return parent.getConversionFactorExpression(child);
    }


} // end of class PhaseEditor
