/*
 * Tests the phase editor on a small phase text that is parsed twice, once as the reaction database
 * and once for the phases. The tests check that writing keeps only the phase and link lines shown
 * in the expected text, and that written text reads back to the same text. They check that
 * conversion factors multiply along the path to an ancestor, that selecting a phase fills the
 * entity table, and that added links can be removed again.
 */
package orchestra2.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraReader;

class PhaseEditorTest {
	/**
	 * The class definition, the entity lines and the links to an undefined phase and from soil to
	 * soil are all missing from the expected output of writesWhatItReadsBack, so this text mixes
	 * lines that are kept with lines that are dropped.
	 */
	static final String PHASES = "@class: layer(name, parent) {\n@phase(name, parent, 1)\n}\n"
			+ "@entity(Calcite, minerals, Ca+2 + CO3-2)\n@entity(H+, water, H+)\n"
			+ "@phase(soil)\n@phase(water, soil, theta)\n@phase(solids, soil, fs)\n"
			+ "@phase(minerals, solids, rho)\n@link_phase(water, solids, w)\n@link_phase(water, nowhere, 2)\n"
			+ "@link_phase(soil, soil, 1)\n";
	PhaseEditor editor;

	/**
	 * The same text is given to two readers, one building the reaction database and one reading
	 * the phases.
	 */
	PhaseEditor read(String text) throws Exception {
		PhaseEditor e = new PhaseEditor(new ReactionDatabase(new OrchestraReader(new StringReader(text))));
		e.readPhasesFromFile(new OrchestraReader(new StringReader(text)));
		e.initialiseRightPanel();
		return e;
	}

	String write(PhaseEditor e) throws IOException {
		StringWriter out = new StringWriter();
		e.write(out);
		return out.toString();
	}

	@BeforeEach
	void setUp() throws Exception {
		IO.modal = false;
		editor = read(PHASES);
	}

	@Test
	void writesWhatItReadsBack() throws Exception {
		String written = write(editor);
		assertEquals("@phase(soil)\n@phase(water, soil, theta)\n@phase(solids, soil, fs)\n"
				+ "@phase(minerals, solids, rho)\n@link_phase(water, solids, w)\n", written);
		// Reading the written text and writing it again must give the same text, so writing is
		// stable across round trips.
		assertEquals(written, write(read(written)));
	}

	@Test
	void conversionFactors() {
		assertEquals("theta", editor.getConversionFactorExpression("water", "soil"));
		// minerals sits under solids, which sits under soil, so the factor joins the two link
		// expressions: rho and fs give fs*rho.
		assertEquals("fs*rho", editor.getConversionFactorExpression("minerals", "soil"));
		// An empty string comes back both for the reverse direction and for a phase that is not
		// defined.
		assertEquals("", editor.getConversionFactorExpression("soil", "minerals"));
		assertEquals("", editor.getConversionFactorExpression("rock", "soil"));
	}

	@Test
	void selectingAPhaseShowsItsEntities() {
		JTable table = table();
		// With no phase selected the table has two rows, as many as the entities in the text.
		assertEquals(2, table.getRowCount());
		PhaseLink root = editor.rootPhase;
		PhaseLink soil = (PhaseLink) root.getChild(0);
		PhaseLink solids = (PhaseLink) soil.getChild(1);
		// The path runs root, soil, solids and then the first child of solids, minerals, whose
		// only entity is Calcite.
		editor.phaseTree.setSelectionPath(new TreePath(new Object[] { root, soil, solids, solids.getChild(0) }));
		table = table();
		assertEquals(1, table.getRowCount());
		assertEquals("Calcite", table.getValueAt(0, 0));
	}

	@Test
	void addedLinksCanBeRemoved() throws Exception {
		String before = write(editor);
		PhaseLink soil = (PhaseLink) editor.rootPhase.getChild(0);
		// rock is added under soil and removed again as soil's third child, and the root's second
		// child is removed; the text written afterwards must equal the text from before.
		soil.add(editor.addPhase("rock"), "r");
		((PhaseLink) soil.getChild(2)).remove();
		((PhaseLink) editor.rootPhase.getChild(1)).remove();
		assertEquals(before, write(editor));
	}

	@Test
	void aNewRootIsShown() {
		PhaseTreeModel model = new PhaseTreeModel();
		JTree tree = new JTree(model);
		// The root is set after the JTree is built, so the tree's first row shows the new root
		// only if the model passes the change on.
		model.setRoot(editor.rootPhase);
		assertEquals(editor.rootPhase, tree.getPathForRow(0).getLastPathComponent());
	}

	JTable table() {
		return (JTable) ((JScrollPane) editor.editorPanel.getComponent(0)).getViewport().getView();
	}
}
