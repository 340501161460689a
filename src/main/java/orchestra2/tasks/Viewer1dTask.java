/*
 * Shows the pool's nodes in a window of diagrams and animates them on each perform. The window and
 * its GraphPanel are made on the first perform and reused after that. Each perform passes the
 * interval, the runner's timestep and the whole seconds since the run started. The panel's
 * settings are written back when the window is closing and again on close. perform does nothing
 * unless IO.modal is set.
 */
package orchestra2.tasks;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import orchestra2.graphics.GraphPanel;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;

/**
 * Shows node values in a window of diagrams, when windows may be shown. The window's settings are
 * read from its File and written back when the viewer is closed.
 */
public class Viewer1dTask extends Task {
	String settingsFile;
	int interval;
	FileBasket fileBasket;
	GraphPanel graphPanel;

	Viewer1dTask(String name, NodePool nodePool) {
		super(name, "Viewer1dTask", nodePool);
	}

	@Override
	void readFromXMLDom(Element theElement, ConcertBase theConcert) {
		fileBasket = theConcert.fileBasket;
		settingsFile = XML.getAttributeValue(theElement, "File");
		String i = XML.getAttributeValue(theElement, "Interval");
		// Without an Interval attribute the interval stays 0.
		if (!i.isEmpty())
			interval = Integer.parseInt(i);
	}

	@Override
	boolean perform(TaskRunner taskRunner) {
		if (!IO.modal)
			return true;
		if (graphPanel == null) {
			JFrame frame = new JFrame(name);
			frame.setSize(800, 600);
			graphPanel = new GraphPanel(nodePool.nodes, frame, fileBasket, nodePool.nodeType, settingsFile, this);
			frame.getContentPane().add(graphPanel, BorderLayout.CENTER);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					graphPanel.write();
				}
			});
			frame.validate();
		}
		graphPanel.animate(interval, taskRunner.timestep, (System.currentTimeMillis() - taskRunner.startTime) / 1000);
		return true;
	}

	@Override
	void close() {
		// A viewer that never made its panel, as in a run that is not modal, has nothing to write.
		if (graphPanel != null)
			graphPanel.write();
	}
}
