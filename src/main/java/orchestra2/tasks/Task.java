package orchestra2.tasks;

import java.io.IOException;

import orchestra2.kernel.OrchestraException;
import orchestra2.kernel.ReadException;

import org.w3c.dom.Element;

/**
 * A step of the concert, read from an element whose tag is its type.
 */
public abstract class Task {
	String name;
	String type;
	NodePool nodePool;

	Task(String name, String type, NodePool nodePool) {
		this.name = name;
		this.type = type;
		this.nodePool = nodePool;
	}

	/**
	 * Returns false when the run must not go on.
	 */
	abstract boolean perform(TaskRunner taskRunner) throws OrchestraException;

	abstract void readFromXMLDom(Element theElement, ConcertBase theConcert) throws ReadException;

	void close() throws IOException {
	}
}
