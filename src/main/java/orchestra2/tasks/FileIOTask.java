/*
 * Base for file-based I/O tasks. It starts with a FileID in the concert's file basket, with no
 * file name yet.
 */
package orchestra2.tasks;

import java.util.ArrayList;

import orchestra2.kernel.FileID;

abstract class FileIOTask extends IOTask {

	FileIOTask(String name, String className, NodePool allNodes, ArrayList propertyVector) {
		super(name, className, allNodes, propertyVector);
		fileID = new FileID(allNodes.concert.fileBasket, "");
	}
}
