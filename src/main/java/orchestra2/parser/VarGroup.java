package orchestra2.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ReadException;

/**
 * Holds the variables read for one calculator, indexed by name. A synonym is an extra index key
 * pointing at an existing Var; it is never added to variables.
 */
public class VarGroup {
	private final Set<Var> variables = new HashSet<>();
	private final Map<String, Var> variableIndx = new TreeMap<>();
	final ArrayList<Var> globalVariables = new ArrayList<>();

	public final Map<String, String> synonyms = new TreeMap<>();

	/**
	 * Reads a name and then a value. A known name or synonym only gets its value overwritten, so
	 * each name maps to exactly one Var.
	 */
	public Var readOne(OrchestraReader theReader) throws ReadException, IOException {
		String name = theReader.readWord();
		double value = theReader.readDouble();
		Var v = get(name);
		if (v == null) {
			v = new Var(name, value);
			variables.add(v);
			variableIndx.put(v.name, v);
		} else
			v.setValue(value);
		return v;
	}

	/**
	 * The synonym shares the referenced Var object. It is left out of variables, so counts and
	 * output lines list that variable once.
	 */
	public void createSynonym(OrchestraReader theReader) throws ReadException, IOException {
		String name = theReader.readWord();// synoniemnaam
		String refMember = theReader.readWord(); // naam waarnaar verwezen
													// wordt
		Var v = get(refMember);
		if (v == null) {
			IO.println("Could not find variable: " + refMember + " to create synonym!");
			return;
		}
		variableIndx.put(name, v);
		synonyms.put(name, refMember);
	}

	public Var get(String index) {
		return variableIndx.get(index);
	}

	public void add(Var v) {
		variables.add(v);
		variableIndx.put(v.name, v);
	}

	/**
	 * Includes synonyms, in sorted order because the index is a TreeMap.
	 */
	public Vector<String> getVariableNames() {
		// returns all variable names for memory
		return new Vector<>(variableIndx.keySet());
	}

	public synchronized void optimizeExpressions()
	// optimize expressions to speed them up
	{
		for (Var cur : variables) {
			cur.optimizeExpression();

		}
		setDependentMemoryNodes();
	}

	/**
	 * Every variable's dependencies are set in the first pass before any array is initialized in
	 * the second pass.
	 */
	void setDependentMemoryNodes() {
		// algorithm will be very inefficient :
		// the expressions for all variables in a node will be scanned
		// to identify dependent memory nodes
		for (Var current : variables) {
			if (!current.constant() && current.memory != null) {
				current.setDependentMemoryNodes();
			}
		}
		// in the next step the arrays with dependent memory nodes are initialized
		for (Var current : variables) {
			current.initializeDependentMemoryNodesArray();
		}

	}

	public int getNrVariables() {
		return variables.size();
	}

	public void addToGlobalVariables(Var v) {
		globalVariables.add(v);
	}

	public void addToGlobalVariables(String name) {
		Var v = get(name);
		if (v != null)
			globalVariables.add(v);
	}

	public ArrayList<Var> getGlobalVariables()
	// returns the variables for which values should be passed on to the output
	{
		return globalVariables;
	}

	/**
	 * Order follows the HashSet iteration, so the names line matches the values line only while
	 * the set is unchanged between the two calls.
	 */
	public String getVariableNamesLine() {
		StringBuilder sb = new StringBuilder();
		for (Var current : variables) {
			sb.append(IO.format(current.name, 20));
			sb.append('\t');
		}
		return sb.toString();
	}

	public String getVariableValuesLine() {
		StringBuilder sb = new StringBuilder();
		for (Var current : variables) {
			sb.append(IO.format(current.getValue(), 20, 5));
			sb.append('\t');
		}
		return sb.toString();
	}
}
