package orchestra2.tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import orchestra2.calculator.Calculator;
import orchestra2.kernel.ExitException;
import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;
import orchestra2.node.Node;
import orchestra2.parser.ParserException;

/**
 * Calculates a list of nodes either in one thread or by splitting them into sets for
 * CalculationThread workers. Thread count, queues and sets are fixed on the first call to
 * processNodes and reused later.
 */
class CalculationThreadManager {

	boolean firstTimeCalled = true;
	private final Calculator calculator;
	StopFlag localStopFlag; // thiswill be eventually piped into the human
							// interface stop flag in case we need to stop the
							// calculation prematurely
	StopFlag externalStopFlag;
	int nrThreads = 0;
	BlockingQueue<Node[]> nodeSetsToDo;
	BlockingQueue<Node[]> nodeSetsFinished;
	BlockingQueue<Node> failedNodes;
	ArrayList<Node[]> nodeSets;
	int nrNodeSetsTodo = 0;
	int memoryOption = 0;

	CalculationThreadManager(int nrThreads, Calculator calculator, StopFlag sf, int memoryOption) throws ReadException {
		this.nrThreads = nrThreads;
		externalStopFlag = sf;
		// saves arguments as local variables
		this.calculator = calculator;
		this.memoryOption = memoryOption;

	}

	/**
	 * Calculates nodes in list order and seeds their unknowns according to option. 0 tries the
	 * node as is, then the previous node, then firstNode. 1 starts from firstNode, then the
	 * previous node. 2 starts from the previous node, then firstNode. Returns false at the first
	 * node that still fails, or on cancel.
	 */
	boolean calculateAllNodesSingleThread(ArrayList<Node> nodes, int option, Node firstNode)
			throws ReadException, ParserException, ExitException {
		// calculation of a single thread
		Node previousNode = null;
		// A single node is calculated directly, without copying unknowns.
		if (nodes.size() == 1)// only one node, option is irrelevant
		{
			return calculator.calculate(nodes.get(0), externalStopFlag);
		}
		Node currentNode;
		boolean nodeOk;
		Node nodeUsedForUnknowns;
		Iterator<Node> iter = nodes.iterator();
		while (iter.hasNext()) {
			currentNode = iter.next();
			nodeUsedForUnknowns = null;
			nodeOk = true;
			switch (option) {
			case 0:
				nodeOk = calculator.calculate(currentNode, externalStopFlag);
				if (!nodeOk && previousNode != null) {
					// retry using unknowns of previous node
					calculator.copyUnknowns(previousNode, currentNode);
					nodeOk = calculator.calculate(currentNode, externalStopFlag);
				}
				if (!nodeOk && firstNode != null) // retry using unknowns of
														// last resort node
				{
					calculator.copyUnknowns(firstNode, currentNode);
					nodeOk = calculator.calculate(currentNode, externalStopFlag);
				}
				if (nodeOk) {
					nodeUsedForUnknowns = currentNode;
				} else
					nodeUsedForUnknowns = null;
				break;
			case 1:
				// user first node (firstNode) as a basis for unknowns
				if (firstNode != null) {
					calculator.copyUnknowns(firstNode, currentNode);
					nodeOk = calculator.calculate(currentNode, externalStopFlag);
					if (!nodeOk && previousNode != null) {
						// retry using unknowns of previous node
						calculator.copyUnknowns(previousNode, currentNode);
						nodeOk = calculator.calculate(currentNode, externalStopFlag);
					}
					if (nodeOk) {
						nodeUsedForUnknowns = currentNode;
					} else
						nodeUsedForUnknowns = null;
				}
				break;
			case 2:
				// use unknowns of previousNode as a basis for calculation
				// i.e.
				// insert values for unknown variables of current node from
				// previous node
				if (previousNode == null) {
					nodeOk = calculator.calculate(currentNode, externalStopFlag);
					if (!nodeOk && firstNode != null) {
						// retry using unknowns of firstNode
						calculator.copyUnknowns(firstNode, currentNode);
						nodeOk = calculator.calculate(currentNode, externalStopFlag);
					}
					if (nodeOk) {
						nodeUsedForUnknowns = currentNode;
					} else
						nodeUsedForUnknowns = null;
					break;
				} else {
					calculator.copyUnknowns(previousNode, currentNode);
					nodeOk = calculator.calculate(currentNode, externalStopFlag);
					if (!nodeOk && firstNode != null) {
						// retry using unknowns of firstNode
						calculator.copyUnknowns(firstNode, currentNode);
						nodeOk = calculator.calculate(currentNode, externalStopFlag);
					}
					if (nodeOk) {
						nodeUsedForUnknowns = currentNode;
					} else
						nodeUsedForUnknowns = null;
					break;
				}
			}
			if (!nodeOk)
				return false;
			if (externalStopFlag.cancelled)
				return false;
			// Only reached after a success, so previousNode is always the last node that worked.
			previousNode = currentNode;
		}
		return true;
	}

	void processNodes(ArrayList<Node> nodes) throws ReadException, ParserException, ExitException
	// main entry point for calculating
	{
		boolean nodeSetOk;
		// Never more threads than nodes, e.g. 3 nodes with 8 threads gives 3. This is applied on
		// the first call only.
		if (firstTimeCalled && nrThreads > nodes.size()) {
			nrThreads = nodes.size();
		}
		// simplification of this code is needed

		if (nrThreads == 1)// single threading incl. memorythreading
		{
			if (firstTimeCalled) {
				localStopFlag = new StopFlag();// local stopflag
				externalStopFlag.addChild(localStopFlag);// add it
				int option = 2;
				if (memoryOption == 1)
					option = 1;
				// mechanism for first run:
				// try out first and last node
				Node firstDoneNode = nodes.get(0).clone();
				boolean result = calculator.calculate(firstDoneNode, localStopFlag);
				if (!result) {
					IO.println("First node not successful, trying last node.....");
					firstDoneNode = nodes.get(nodes.size() - 1).clone();// try last
																		// node
					result = calculator.calculate(firstDoneNode, localStopFlag);
				}
				// Even if both trials fail, firstDoneNode is still passed on as the fallback
				// source.
				if (!result)
					IO.println("First and last nodes were not successful");

				// at this stage we hopefully have a working node

				// after this first run
				// all other nodes are calculated using single thread logic
				nodeSetOk = calculateAllNodesSingleThread(nodes, option, firstDoneNode);
				firstTimeCalled = false;
				// The fallback reruns the whole list with option 0, including nodes that already
				// succeeded.
				if (!nodeSetOk) {
					IO.println("Other options did not work use option 0");
					calculateAllNodesSingleThread(nodes, 0, firstDoneNode);
				}
			} else
				calculateAllNodesSingleThread(nodes, 0, nodes.get(0));
		} else// multithreading
		{

			if (firstTimeCalled) {
				localStopFlag = new StopFlag();// this is the local copy we can stop on

				externalStopFlag.addChild(localStopFlag);// add flag for stopping
															// thread to global
															// stopflag
				if (memoryOption == 1) {
					// With memoryOption 1, every node is seeded with the trial node's unknowns
					// before the sets are queued.
					Node sourceNodeForUnknowns = nodes.get(0).clone();
					boolean result = calculator.calculate(sourceNodeForUnknowns, localStopFlag);
					if (!result) // first node not successful
					{
						sourceNodeForUnknowns = nodes.get(nodes.size() - 1).clone();// try
																					// last
																					// node
						result = calculator.calculate(sourceNodeForUnknowns, localStopFlag);
					}
					for (Node currentNode : nodes) // copy unknowns of the source node to all
													// nodes we wish to calculate
					{
						calculator.copyUnknowns(sourceNodeForUnknowns, currentNode);
					}
				}
				if (memoryOption == 0) {

					// dont know wjhat to do to optimize here -needs more analysis

				}

				// we have to send whole sets at a time since otherwise threads
				// with a light load like the memorythread will quickly eat through the
				// jobs before the other threads get a chance to work.
				nodeSetsToDo = new LinkedBlockingQueue<>();
				nodeSetsFinished = new LinkedBlockingQueue<>();
				failedNodes = new LinkedBlockingQueue<>();
				nodeSets = new ArrayList<>();
				// Aims at about four sets per thread. E.g. 100 nodes and 4 threads give a set size
				// of 6, so there are 17 sets: 16 of 6 and one of 4.
				int nrNodesInThisSet = Math.max(1, nodes.size() / (nrThreads * 4));
				// no less than 1 !

				IO.println("Set size: " + nrNodesInThisSet);
				Iterator<Node> iter = nodes.iterator();
				int counter = 0;
				int setcounter = 0;
				while (true) {
					ArrayList<Node> setOfNodes = new ArrayList<>();
					for (int i = 0; i < nrNodesInThisSet; i++) {
						if (iter.hasNext()) {
							setOfNodes.add(iter.next());
							counter++;
						} else
							break;
					}
					// The last set may be shorter than nrNodesInThisSet.
					nodeSets.add(setOfNodes.toArray(new Node[1]));
					setcounter++;
					if (!iter.hasNext())
						break;
				}
				IO.println("nr sets: " + setcounter + " " + nodeSets.size());
				nrNodeSetsTodo = nodeSets.size();
				nodeSetsToDo.addAll(nodeSets);
				int count = nrThreads;
				ExecutorService executor = Executors.newCachedThreadPool();
				// Each submitted task in turn submits a worker with its own calculator.clone()
				// rather than the shared calculator.
				Runnable runnable = () -> {
					executor.execute(new CalculationThread(this, calculator.clone(), nodeSetsToDo, nodeSetsFinished,
							localStopFlag));
				};
				while (count-- > 0)
					executor.execute(runnable);

				firstTimeCalled = false;
				waitForProcessedNodes();
			} else {
				// Later calls requeue the sets built on the first call. The nodes passed in now
				// are not split again.
				nrNodeSetsTodo = nodeSets.size();
				nodeSetsToDo.addAll(nodeSets);
				waitForProcessedNodes();
			}
			// ensure that nodes that failed are computed afterwards with new unknowns
			if (failedNodes.size() > 0) {
				// still some to do
				ArrayList<Node> nodesleft = new ArrayList<>();
				for (Node n : failedNodes)
					try {
						nodesleft.add(failedNodes.take());
					} catch (InterruptedException ie) {
					}
				nodeSetOk = calculateAllNodesSingleThread(nodesleft, 1, nodes.get(0));
				if (nodeSetOk) {
					IO.print("Recovered an initially failed calculation.");
				}
			}
		}
	}

	/**
	 * Takes one finished set for each queued set. On cancel, all three queues are emptied so that
	 * leftovers do not carry into the next call.
	 */
	long waitForProcessedNodes() {
		// wait for all nodesets which were sent on for processing to complete;
		// returns how long the waiting took
		long rs = System.nanoTime();
		try {
			int remaining = nrNodeSetsTodo;
			while (remaining > 0) {
				nodeSetsFinished.take();
				remaining--;
				if (localStopFlag.cancelled) {
					nodeSetsToDo.clear();
					nodeSetsFinished.clear();
					failedNodes.clear();
					break;
				}
			}
		} catch (InterruptedException ie) {
		}
		return System.nanoTime() - rs;
	}

	/**
	 * Sets the external stop flag, to which the local flag was added as a child. Then it queues
	 * nrThreads + 1 empty sets, so every worker blocked on take() wakes up, hands the set back and
	 * checks its flag.
	 */
	synchronized void stop() {
		// pleaseStop means that at the next loop the threads will die and report
		// that they died
		if (localStopFlag == null)// already gone
			return;
		if (nodeSetsToDo == null)
			return;
		externalStopFlag.pleaseStop("Final stop calculationThreadManager");
		for (int i = 0; i <= nrThreads; i++)// send all potentially waiting threads an
											// empty set so they can end
		{
			try {
				nodeSetsToDo.put(new Node[0]);
			} catch (InterruptedException e) {
			}
		}
	}
}
