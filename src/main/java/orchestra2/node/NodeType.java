package orchestra2.node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import orchestra2.calculator.Calculator;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ReadException;
import orchestra2.parser.Var;
import orchestra2.tasks.CalculatorPool;

/**
 * The variables that every node holds, by name and index, with their start values.
 */
public class NodeType {
	public final ArrayList<String> names = new ArrayList<>();
	public final ArrayList<String> outputvariables = new ArrayList<>();
	final ArrayList<Double> startValues = new ArrayList<>();
	private final HashMap<String, Integer> indexes = new HashMap<>();

	/**
	 * -1 for a name that is not a node variable.
	 */
	public int index(String name) {
		return indexes.getOrDefault(name, -1);
	}

	private int add(String name) {
		if (!indexes.containsKey(name)) {
			indexes.put(name, names.size());
			names.add(name);
			startValues.add(0.0);
		}
		return indexes.get(name);
	}

	/**
	 * Makes a node variable of each name on the first line of the files.
	 */
	public void useAllGlobalFileVariables(ArrayList<String> fileNames, FileBasket basket, boolean output)
			throws ReadException {
		for (String fileName : fileNames) {
			try (OrchestraReader in = OrchestraReader.getOrchestraFileReader(basket, fileName)) {
				String line = in.readLine();
				for (String name : (line == null ? "" : line).trim().split("\\s+")) {
					if (name.isEmpty())
						continue;
					add(name);
					if (output && !outputvariables.contains(name))
						outputvariables.add(name);
				}
			} catch (IOException e) {
				throw new ReadException("Could not read the variable names of " + fileName + ": " + e.getMessage());
			}
		}
	}

	/**
	 * Makes a node variable of each node variable of the calculators, starting from the
	 * calculator's value.
	 */
	public void useAllGlobalCalculatorVariables(CalculatorPool pool) {
		for (Calculator c : pool.getAllCalculators()) {
			ArrayList<Var> globals = c.vars.getGlobalVariables();
			for (Var v : globals)
				startValues.set(add(v.name), v.getValue());
		}
	}
}
