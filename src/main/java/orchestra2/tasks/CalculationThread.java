/*
 * Worker loop: takes node arrays from the shared to-do queue, calculates each node with this
 * thread's own calculator, adds nodes that fail to the manager's failedNodes, and puts every taken
 * array on the finished queue. Read, parse and exit errors stop the manager.
 */
package orchestra2.tasks;

import java.util.concurrent.BlockingQueue;

import orchestra2.calculator.Calculator;
import orchestra2.kernel.ExitException;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;
import orchestra2.node.Node;
import orchestra2.parser.ParserException;

class CalculationThread implements Runnable {
	Calculator calculator;
	BlockingQueue<Node[]> nodesToDo;
	BlockingQueue<Node[]> nodesFinished;
	StopFlag stopFlag;
	Node[] nodeSet = null;
	CalculationThreadManager ctm;

	public CalculationThread(CalculationThreadManager ctm, Calculator calculator, BlockingQueue<Node[]> nodesToDo,
			BlockingQueue<Node[]> nodesFinished, StopFlag stopFlag) {
		// saves arguments
		this.calculator = calculator;
		this.nodesToDo = nodesToDo;
		this.nodesFinished = nodesFinished;
		this.stopFlag = stopFlag;
		this.ctm = ctm;
		calculator.switchOnIIA = true;
	}

	public void run() {

		while (true) {
			try {
				nodeSet = nodesToDo.take();
			} catch (InterruptedException e) {
			}
			try {
				for (Node oneNode : nodeSet) {
					if (!calculator.calculate(oneNode, stopFlag)) // if not
																	// successful
						ctm.failedNodes.add(oneNode);
				}
			} catch (ReadException re) {
				ctm.stop();
			} catch (ParserException pe) {
				ctm.stop();
			} catch (ExitException ee) {
				stopFlag.pleaseStop("CalculationThread pleasestop");
				ctm.stop();
			} finally {
				try {
					// This is in finally so that the manager, which counts finished sets while it
					// waits, gets one back for every set taken, even after an exception.
					nodesFinished.put(nodeSet);
				} catch (InterruptedException e) {
				}
			}
			// This check comes only after the set is returned, so a worker blocked in take can be
			// woken by any set, even an empty one, and then reach it.
			if (stopFlag.cancelled)
				return;
		}
	}
}
