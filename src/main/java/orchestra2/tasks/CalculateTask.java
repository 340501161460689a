/*
 * Runs every node of the pool through one named calculator of the concert, by way of a thread
 * manager. The calculator name, thread count and memory option come from the task's element. The
 * first perform builds the manager from them and from the runner's stop flag, and later performs
 * reuse that manager, so these values only count before the first perform.
 */
package orchestra2.tasks;

import orchestra2.kernel.OrchestraException;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;

/**
 * Calculates all nodes with a calculator of the pool. The thread manager made on the first
 * perform is kept for later performs.
 */
class CalculateTask extends Task {
	CalculatorPool calculators;
	String calculatorName;
	int threads = 1;
	int memoryOption = 0;
	CalculationThreadManager manager;

	CalculateTask(String name, NodePool nodePool) {
		super(name, "CalculateTask", nodePool);
	}

	@Override
	void readFromXMLDom(Element theElement, ConcertBase theConcert) throws ReadException {
		calculators = theConcert.allCalculators;
		calculatorName = XML.getAttributeValue(theElement, "Calculator");
		// A missing calculator is reported while the task is read, so perform can take the name as
		// present in the pool's definitions.
		if (!calculators.calculatorDefinitions.containsKey(calculatorName))
			throw new ReadException("Task " + name + ": calculator [" + calculatorName + "] was not defined!");
		String t = XML.getAttributeValue(theElement, "Threads");
		// Empty text keeps the default of one thread; a value that is not a whole number makes
		// Integer.parseInt throw NumberFormatException.
		if (!t.isEmpty())
			threads = Integer.parseInt(t);
		String m = XML.getAttributeValue(theElement, "MemoryOption");
		if (!m.isEmpty())
			memoryOption = Integer.parseInt(m);
	}

	@Override
	boolean perform(TaskRunner taskRunner) throws OrchestraException {
		if (manager == null)
			manager = new CalculationThreadManager(threads, calculators.getCalculator(calculatorName),
					taskRunner.stopFlag, memoryOption);
		manager.processNodes(nodePool.nodes);
		return true;
	}
}
