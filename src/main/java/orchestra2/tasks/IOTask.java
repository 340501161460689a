package orchestra2.tasks;

import java.util.ArrayList;

import orchestra2.kernel.FileID;

/**
 * A task that reads or writes a file; its properties are kept in propertyVector.
 */
abstract class IOTask extends Task {
	FileID fileID;
	ArrayList propertyVector;

	IOTask(String name, String className, NodePool nodePool, ArrayList propertyVector) {
		super(name, className, nodePool);
		this.propertyVector = propertyVector;
	}
}
