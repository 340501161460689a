/*
 * Shows the rows that an EntityFinder returns for one phase in a three-column Swing table. The
 * constructor puts the scrolled table into the panel, fetches the rows and fills the model with
 * them.
 */
package orchestra2.gui;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Table of the entities of one phase, with their phase and reaction, placed in the given panel.
 */
class AReactionTable {
    String phase;
    EntityFinder finder;
    List<String[]> entities;
    DefaultTableModel model = new DefaultTableModel(new String[]{"Entity", "Phase", "Reaction"}, 0);

    AReactionTable(String phase, EntityFinder finder, JPanel panel, ReactionDatabase rdb) {
        this.phase = phase;
        this.finder = finder;
        panel.add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        getEntities();
        refresh();
    }

    void getEntities() {
        entities = finder.find(phase);
    }

    /**
     * Clearing the rows first means a call after a new getEntities shows only the new list instead
     * of adding it to the old rows.
     */
    void refresh() {
        model.setRowCount(0);
        for (String[] entity : entities)
            model.addRow(entity);
    }
}
