package orchestra2.calculator;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.stream.Collectors;

import orchestra2.kernel.ExitException;
import orchestra2.kernel.FileID;
import orchestra2.kernel.OrchestraException;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;
import orchestra2.node.Node;
import orchestra2.parser.ParserException;
import orchestra2.parser.Uneq;
import orchestra2.parser.UneqGroup;
import orchestra2.parser.Var;
import orchestra2.parser.VarGroup;

/**
 * Calculates the variables of a node from the statements of a calculator file:
 * Var: name value, Calc: name = expression, Synonym: name existing, Global: name and
 * Uneq: unknown equation. Global variables and unknowns are read from the node and written back
 * to it.
 */
public class Calculator implements Cloneable {
	public String name;
	public UneqGroup uneqs;
	public VarGroup vars;
	public boolean switchOnIIA = false;
	private String text;
	// names made global after reading, kept so that a clone gets them too
	private ArrayList<String> addedGlobals = new ArrayList<>();

	public Calculator(FileID file) throws ReadException {
		name = file.name;
		try (OrchestraReader in = OrchestraReader.getExpandingFileReader(file)) {
			text = in.lines().collect(Collectors.joining("\n"));
			build();
		} catch (IOException | OrchestraException e) {
			throw new ReadException("Calculator file " + name + ": " + e.getMessage());
		}
	}

	Calculator(Calculator calculator) {
		name = calculator.name;
		uneqs = calculator.uneqs;
		vars = calculator.vars;
		switchOnIIA = calculator.switchOnIIA;
		text = calculator.text;
		addedGlobals = calculator.addedGlobals;
	}

	/**
	 * Reads the statements into new variables, then links the names and optimizes.
	 */
	private void build() throws IOException, OrchestraException {
		vars = new VarGroup();
		uneqs = new UneqGroup();
		ArrayList<String> globals = new ArrayList<>();
		ArrayList<String[]> unknowns = new ArrayList<>();
		OrchestraReader in = new OrchestraReader(new StringReader(text));
		String word;
		while (!(word = in.readWord()).isEmpty()) {
			switch (word.toLowerCase()) {
			case "var:":
				vars.readOne(in);
				break;
			case "calc:":
				String[] parts = in.readLine().split("=", 2);
				if (parts.length < 2)
					throw new ParserException("Calc: name = expression expected, not: Calc:" + parts[0]);
				vars.add(new Var(parts[0].trim(), parts[1]));
				break;
			case "synonym:":
				vars.createSynonym(in);
				break;
			case "global:":
				globals.add(in.readWord());
				break;
			case "uneq:":
				unknowns.add(new String[] { in.readWord(), in.readWord() });
				break;
			default:
			}
		}
		for (String n : vars.getVariableNames())
			vars.get(n).link(vars);
		for (String[] u : unknowns) {
			Var unknown = vars.get(u[0]);
			Var equation = vars.get(u[1]);
			if (unknown == null || equation == null)
				throw new ParserException("Unknown name in Uneq: " + u[0] + " " + u[1]);
			uneqs.uneqs.add(new Uneq(unknown, equation));
			addGlobal(u[0]);
		}
		for (String g : globals)
			addGlobal(g);
		for (String g : addedGlobals)
			addGlobal(g);
		vars.optimizeExpressions();
	}

	private boolean addGlobal(String name) {
		Var v = vars.get(name);
		if (v == null || vars.getGlobalVariables().contains(v))
			return false;
		vars.addToGlobalVariables(v);
		return true;
	}

	public void addGlobalVariables(ArrayList<String> variableNames) {
		for (String n : variableNames)
			if (addGlobal(n))
				addedGlobals.add(n);
	}

	boolean solve(StopFlag stopFlag) throws ExitException {
		return uneqs.solve(stopFlag);
	}

	/**
	 * Leaves the node unchanged and returns false when the unknowns are not solved or a value is
	 * not finite.
	 */
	public boolean calculate(Node node, StopFlag stopFlag) throws ReadException, ParserException, ExitException {
		ArrayList<Var> globals = vars.getGlobalVariables();
		for (Var v : globals)
			if (v.constant())
				v.setValue(node.getvalue(node.nodeType.index(v.name)));
		if (!solve(stopFlag))
			return false;
		double[] values = new double[globals.size()];
		for (int i = 0; i < values.length; i++)
			if (!Double.isFinite(values[i] = globals.get(i).getValue()))
				return false;
		for (int i = 0; i < values.length; i++)
			node.setvalue(node.nodeType.index(globals.get(i).name), values[i]);
		return true;
	}

	public void copyUnknowns(Node from, Node to) {
		for (Uneq u : uneqs.uneqs) {
			int i = to.nodeType.index(u.unknown.name);
			to.setvalue(i, from.getvalue(i));
		}
	}

	/**
	 * A calculator of the same class with variables of its own, read again from the same text.
	 */
	@Override
	public Calculator clone() {
		try {
			Calculator c = (Calculator) super.clone();
			c.build();
			return c;
		} catch (CloneNotSupportedException | IOException | OrchestraException e) {
			// the text was read without error before
			throw new IllegalStateException(e);
		}
	}
}
