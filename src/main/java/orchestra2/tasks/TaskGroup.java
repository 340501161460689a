/*
 * Runs its child tasks in document order, going through the whole list repeat times. It stops
 * early, returning false, when the stop flag is set or a child returns false. A group with repeat
 * above 1 adds one timestep to the runner after each pass. The first such group to perform becomes
 * the runner's progress group and reports the pass against repeat after every pass.
 */
package orchestra2.tasks;

import java.util.ArrayList;

import orchestra2.kernel.OrchestraException;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Performs its tasks in order, Repeat times. Each pass of a repeating group is a timestep.
 */
class TaskGroup extends Task {
	final ArrayList<Task> tasks = new ArrayList<>();
	int repeat = 1;

	TaskGroup(String name, NodePool nodePool) {
		super(name, "TaskGroup", nodePool);
	}

	@Override
	void readFromXMLDom(Element theElement, ConcertBase theConcert) throws ReadException {
		String r = XML.getAttributeValue(theElement, "Repeat");
		if (!r.isEmpty())
			repeat = Integer.parseInt(r);
		// Only element children become tasks, so text and comments between them are skipped; each
		// is read through the task pool and is therefore also registered by name.
		for (Node child = theElement.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element)
				tasks.add(theConcert.allTasks.readTask((Element) child));
	}

	@Override
	boolean perform(TaskRunner taskRunner) throws OrchestraException {
		// the outermost repeating group drives the progress bar
		if (repeat > 1 && taskRunner.progressGroup == null)
			taskRunner.progressGroup = this;
		for (int pass = 1; pass <= repeat; pass++) {
			// The flag is checked before each child, so a stop asked for during a pass ends the
			// group at the next child.
			for (Task task : tasks)
				if (taskRunner.stopFlag.cancelled || !task.perform(taskRunner))
					return false;
			if (repeat > 1)
				taskRunner.timestep++;
			if (taskRunner.progressGroup == this)
				taskRunner.showProgress(pass, repeat);
		}
		return true;
	}
}
