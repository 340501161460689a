/*
 * Task that closes another task that is already defined. The target's name is read from the
 * SubTask child element and looked up in the concert's task pool; performing this task calls close
 * on that target.
 */
package orchestra2.tasks;

import java.io.IOException;

import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;

public class CloseTask extends Task {
	String taskName;
	Task task; // the original task that must be closed

	CloseTask(String name) {
		this(name, "CloseTask", null);
	}

	CloseTask(String name, String type, NodePool nodePool) {
		super(name, type, nodePool);

	}

	boolean perform(TaskRunner taskRunner) throws ReadException {
		try {
			// An I/O failure is only shown, and perform still reports success.
			task.close();
		} catch (IOException e) {
			IO.showMessage(e);
		}
		return true;
	}

	@Override
	void readFromXMLDom(Element theElement, ConcertBase theConcert) throws ReadException {
		taskName = XML.getChildText(theElement, "SubTask");
		task = theConcert.allTasks.get(taskName);
		if (task == null) {
			throw new ReadException("Task with the name: [" + taskName + "] was not defined!");
		}
	}
}
