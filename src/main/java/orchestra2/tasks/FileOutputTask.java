/*
 * Writes node values as tab-separated columns, one column for each name in the Variables
 * attribute. Reading the task opens the writer, writes and flushes the line of names at once, and
 * adds the file to the concert's output names. Each perform then appends one line for each node,
 * in pool order, and flushes. close ends the writer, so every perform must come after reading and
 * before close.
 */
package orchestra2.tasks;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;

import orchestra2.kernel.FileID;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;
import orchestra2.node.Node;

import org.w3c.dom.Element;

/**
 * Writes the values of its variables, a line for each node, on every perform. The file gets its
 * line of variable names when the task is read.
 */
class FileOutputTask extends FileIOTask {
	Writer writer;

	FileOutputTask(String name, NodePool nodePool) {
		super(name, "FileOutputTask", nodePool, new ArrayList<String>());
	}

	@Override
	void readFromXMLDom(Element theElement, ConcertBase theConcert) throws ReadException {
		fileID = new FileID(theConcert.fileBasket, XML.getAttributeValue(theElement, "File"));
		// Splitting the trimmed text on runs of whitespace gives one name per column, so "pH   T"
		// gives the two names pH and T.
		propertyVector.addAll(Arrays.asList(XML.getAttributeValue(theElement, "Variables").trim().split("\\s+")));
		try {
			writer = FileBasket.getFileWriter(fileID.basket, fileID.name);
			// Each name is formatted with width 20 and followed by a tab, the same layout perform
			// gives each value through IO.format with widths 20 and 5.
			for (Object variable : propertyVector)
				writer.write(IO.format((String) variable, 20) + "\t");
			writer.write("\n");
			writer.flush();
		} catch (IOException e) {
			throw new ReadException("Could not write " + fileID.name + ": " + e.getMessage());
		}
		theConcert.allOutputFileNames.add(fileID.name);
	}

	@Override
	boolean perform(TaskRunner taskRunner) throws ReadException {
		try {
			for (Node node : nodePool.nodes) {
				for (Object variable : propertyVector)
					writer.write(IO.format(node.getvalue(nodePool.nodeType.index((String) variable)), 20, 5) + "\t");
				writer.write("\n");
			}
			writer.flush();
		} catch (IOException e) {
			throw new ReadException("Could not write " + fileID.name + ": " + e.getMessage());
		}
		return true;
	}

	@Override
	void close() throws IOException {
		writer.close();
	}
}
