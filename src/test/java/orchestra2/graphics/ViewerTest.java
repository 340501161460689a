/*
 * Tests the graphics classes directly, with IO.modal off and files in a temporary working
 * directory. One test reads a settings file into a GraphPanel, changes it and checks what is
 * written back. One drives the plotter through a chain of calls whose results depend on scale
 * state left by earlier calls. One fills a surface model grid and checks the z range derived from
 * it and one lookup.
 */
package orchestra2.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;
import orchestra2.node.Node;
import orchestra2.node.NodeType;

class ViewerTest {

	@Test
	void graphPanelWritesBackItsSettings(@TempDir Path dir) throws Exception {
		IO.modal = false;
		FileBasket.setWorkingDirectory(dir.toString());
		// A nodes file with only its line of names is enough to give the node type the variables
		// T, pH and pOH.
		Files.writeString(dir.resolve("nodes.txt"), "T pH pOH\n");
		NodeType nodeType = new NodeType();
		nodeType.useAllGlobalFileVariables(new ArrayList<>(List.of("nodes.txt")), null, false);
		ArrayList<Node> nodes = new ArrayList<>(List.of(new Node(nodeType), new Node(nodeType)));
		// Eight settings lines are followed by one Diagram line for each diagram, ten lines in
		// all.
		String settings = "---- The Diagrams ----\nHSize: 640\nVSize: 480\nHPos:  10\nVPos:  20\nY_Axis: T\n"
				+ "Flipped: false\nColour: -11570799\nDiagram: pH  auto 0.0 0.0\nDiagram: pOH  auto 0.0 0.0\n";
		Files.writeString(dir.resolve("viewer.txt"), settings);
		JFrame frame = new JFrame();
		GraphPanel panel = new GraphPanel(nodes, frame, null, nodeType, "viewer.txt", null);
		panel.flip = true;
		// Flipping and removing the first diagram means the file written back keeps the eight
		// settings lines with Flipped set to true and only the pOH Diagram line, nine lines in
		// all.
		panel.removeDiagram(panel.diagrams.get(0));
		panel.write();
		frame.dispose();
		List<String> written = Files.readAllLines(dir.resolve("viewer.txt"));
		List<String> expected = List.of(settings.replace("false", "true").split("\n"));
		// Only the start of the last line is checked, so the numbers after the diagram name are
		// not pinned to one format.
		assertEquals(expected.subList(0, 8), written.subList(0, 8));
		assertEquals(9, written.size());
		assertTrue(written.get(8).startsWith("Diagram: pOH "));
	}

	@Test
	void plotterWidensAndNarrows() {
		plotter p = new plotter();
		p.resize(0, 100);
		p.start_plot(10);
		p.plot(10);
		// These calls share the plotter's scale state, so each assertion holds only after the
		// calls before it, in this order.
		assertEquals(100, p.plot(20));
		assertFalse(p.resetScale(2));
		p.start_plot(10);
		p.plot(10);
		assertEquals(100, p.plot(1000));
		assertTrue(p.rescale);
		p.start_plot(10);
		assertEquals(2, p.plot(20));
		assertFalse(p.rescale);
		assertTrue(p.resetScale(2));
		assertEquals(50, p.plot(15));
		assertEquals(10, p.minValueBoundary);
	}

	@Test
	void surfaceModelScalesAndReadsItsGrid() {
		SurfacePlotModel model = new SurfacePlotModel();
		model.initialise();
		model.data[3][4] = 5;
		model.data[0][1] = -1;
		model.autoMaxMin();
		assertEquals(-1, model.getZMin());
		assertEquals(5, model.getZMax());
		assertEquals(5, model.calculateZ(7.5, 10));
		for (double[] row : model.data)
			java.util.Arrays.fill(row, 2);
		// One cell above a uniform grid checks that the new range comes from the data and not from
		// the range of the earlier call.
		model.data[20][20] = 3;
		model.autoMaxMin();
		assertEquals(2, model.getZMin());
		assertEquals(3, model.getZMax());
	}
}
