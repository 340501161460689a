/*
 * Builds tasks from the concert's XML and keeps each one under its Name attribute. readFromXMLDom
 * walks the element children of the root. Calculator elements go to the calculator pool and
 * NodePool elements are skipped. Every other element becomes a task through readTask and is added
 * to the top-level run tree. readTask picks the class from the tag, lets the task read its own
 * element, then registers it. Groups call readTask again for their children.
 */
package orchestra2.tasks;

import java.util.TreeMap;

import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * All tasks by name. Reading the concert's root element also hands the calculators to the
 * calculator pool and puts the top-level tasks in the run tree.
 */
public class TaskPool {
	String name;
	ConcertBase concert;
	/**
	 * Names are kept sorted. Two tasks with the same name leave only the later one reachable
	 * through get, though both still run where they stand in the tree.
	 */
	final TreeMap<String, Task> tasks = new TreeMap<>();

	TaskPool(String name, ConcertBase concert) {
		this.name = name;
		this.concert = concert;
	}

	void readFromXMLDom(Element root) throws ReadException {
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element))
				continue;
			Element e = (Element) child;
			if (e.getTagName().equals("Calculator"))
				concert.allCalculators.addCalculator(e);
			else if (!e.getTagName().equals("NodePool"))
				concert.calculationTree.tasks.add(readTask(e));
		}
	}

	Task readTask(Element e) throws ReadException {
		String taskName = XML.getAttributeValue(e, "Name");
		NodePool nodes = concert.allNodes;
		Task task;
		// An unknown tag stops reading with a ReadException that names the tag.
		switch (e.getTagName()) {
		case "TaskGroup":
			task = new TaskGroup(taskName, nodes);
			break;
		case "CalculateTask":
			task = new CalculateTask(taskName, nodes);
			break;
		case "FileOutputTask":
			task = new FileOutputTask(taskName, nodes);
			break;
		case "Viewer1dTask":
			task = new Viewer1dTask(taskName, nodes);
			break;
		case "FileTask":
			task = new FileTask(taskName);
			break;
		case "CloseTask":
			task = new CloseTask(taskName);
			break;
		default:
			throw new ReadException("Unknown task type: " + e.getTagName());
		}
		// The task reads its element before it is registered, so a group's children are registered
		// before the group itself.
		task.readFromXMLDom(e, concert);
		tasks.put(taskName, task);
		return task;
	}

	public Task get(String taskName) {
		return tasks.get(taskName);
	}
}
