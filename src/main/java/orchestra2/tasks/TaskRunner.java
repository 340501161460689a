/*
 * Runs the top-level task group and holds what its tasks share while running: the stop flag, the
 * timestep count, the start time and the group that drives progress. The constructor opens a small
 * progress frame only when progress is shown and the run is not modal. startRunning records the
 * start time, performs the tree and shows any OrchestraException as a message. When a frame exists
 * and the run is modal, it then waits until the frame is closed.
 */
package orchestra2.tasks;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraException;
import orchestra2.kernel.StopFlag;

/**
 * Performs the run tree, with a stop flag for the user, a timestep count and the start time.
 */
class TaskRunner {
	TaskGroup calculationTree;
	StopFlag stopFlag = new StopFlag();
	int timestep = 0;
	long startTime;
	TaskGroup progressGroup;
	JFrame frame;
	JProgressBar progressBar;
	JButton stopButton;
	final CountDownLatch frameClosed = new CountDownLatch(1);

	TaskRunner(TaskGroup calculationTree) {
		this.calculationTree = calculationTree;
		if (IO.showprogress && !IO.modal)
			createToolBarInFrame();
	}

	/**
	 * A frame with the progress bar, and when modal a Stop button. Closing the frame stops the
	 * run.
	 */
	void createToolBarInFrame() {
		frame = new JFrame("Running");
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		frame.getContentPane().add(progressBar, BorderLayout.CENTER);
		if (IO.modal) {
			stopButton = new JButton("Stop");
			// The button only sets the stop flag; groups check it before each child task, so the
			// run ends at the next check and not at once.
			stopButton.addActionListener(event -> stopFlag.pleaseStop("Stop button"));
			frame.getContentPane().add(stopButton, BorderLayout.WEST);
		}
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Closing the frame both stops the run and counts down the latch that startRunning
				// may be waiting on.
				stopFlag.pleaseStop("Frame closed");
				frameClosed.countDown();
			}
		});
		frame.setSize(400, 80);
		frame.setVisible(true);
	}

	void showProgress(int passesDone, int passes) {
		if (progressBar != null)
			SwingUtilities.invokeLater(() -> {
				progressBar.setMaximum(passes);
				progressBar.setValue(passesDone);
			});
	}

	void startRunning() {
		// Viewer tasks subtract this from the current time to get the seconds since the start.
		startTime = System.currentTimeMillis();
		try {
			calculationTree.perform(this);
		} catch (OrchestraException e) {
			IO.showMessage(e);
		}
		if (frame != null && IO.modal) {
			SwingUtilities.invokeLater(() -> {
				frame.setTitle("Finished: close to end");
				stopButton.setEnabled(false);
			});
			try {
				// Blocks until windowClosed counts the latch down; an interrupt ends the wait
				// without a message.
				frameClosed.await();
			} catch (InterruptedException e) {
			}
		}
	}
}
