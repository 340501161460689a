/*
 * Holds one node's values in an array indexed like its NodeType's names and seeded from their
 * start values.
 */
package orchestra2.node;

/**
 * The values of the node variables of one node.
 */
public class Node implements Cloneable {
	public final NodeType nodeType;
	private double[] values;

	public Node(NodeType nodeType) {
		this.nodeType = nodeType;
		values = new double[nodeType.names.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = nodeType.startValues.get(i);
	}

	public double getvalue(int i) {
		return values[i];
	}

	public void setvalue(int i, double value) {
		values[i] = value;
	}

	@Override
	public Node clone() {
		try {
			Node n = (Node) super.clone();
			// Without this copy, the clone would share the array, and a setvalue on either node
			// would change both.
			n.values = values.clone();
			return n;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
