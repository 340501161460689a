/*
 * Loads the concert's nodes from a whitespace-separated text file: the first line names the
 * variables, and each later non-blank line becomes one node. readFromXMLDom takes the file name
 * from the NodePool elements, and defineNodeType gives a fresh node type. initialise needs both,
 * since it reads the file and looks up each column's index in that node type.
 */
package orchestra2.tasks;

import java.io.IOException;
import java.util.ArrayList;

import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.XML;
import orchestra2.node.Node;
import orchestra2.node.NodeType;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The nodes of the concert, one for each data line of the nodes file. The first line of the file
 * names the variables of its columns.
 */
public class NodePool {
	ConcertBase concert;
	String fileName;
	public NodeType nodeType;
	public ArrayList<Node> nodes = new ArrayList<>();

	NodePool(ConcertBase concert) {
		this.concert = concert;
	}

	void readFromXMLDom(Element root) {
		NodeList list = root.getElementsByTagName("NodePool");
		for (int i = 0; i < list.getLength(); i++) {
			// With several NodePool elements the last File becomes fileName, while every one is
			// added to the input file names.
			fileName = XML.getAttributeValue((Element) list.item(i), "File");
			concert.allInputFileNames.add(fileName);
		}
	}

	void defineNodeType() {
		nodeType = new NodeType();
	}

	void initialise() throws ReadException {
		// A new list means a second initialise replaces the earlier nodes rather than adding to
		// them.
		nodes = new ArrayList<>();
		try (OrchestraReader in = OrchestraReader.getOrchestraFileReader(concert.fileBasket, fileName)) {
			String[] names = in.readLine().trim().split("\\s+");
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isBlank())
					continue;
				String[] numbers = line.trim().split("\\s+");
				Node node = new Node(nodeType);
				// Numbers are matched to names by position, the i-th number to the i-th name, and
				// numbers beyond the last name are ignored.
				for (int i = 0; i < names.length; i++)
					node.setvalue(nodeType.index(names[i]), Double.parseDouble(numbers[i]));
				nodes.add(node);
			}
		} catch (IOException | NumberFormatException e) {
			throw new ReadException("Could not read the nodes file " + fileName + ": " + e.getMessage());
		}
	}
}
