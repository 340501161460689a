package orchestra2.parser;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A variable: a plain value, or an expression of other variables. An expression variable keeps
 * its last value in its memory, which is refreshed only after a variable it reads has changed.
 */
public class Var {
	public final String name;
	double value;
	Expression expression;
	private String text;
	Memory memory;
	private final ArrayList<Memory> dependentList = new ArrayList<>();
	private Memory[] dependentMemories = new Memory[0];

	static class Memory {
		double value;
		boolean upToDate = false;
	}

	public Var(String name, double value) {
		this.name = name;
		this.value = value;
	}

	public Var(String name, String expressionText) throws ParserException {
		this.name = name;
		text = expressionText.trim();
		expression = Expression.parse(text);
	}

	public double getValue() {
		if (expression == null)
			return value;
		if (memory == null)
			return expression.evaluate();
		if (!memory.upToDate) {
			memory.value = expression.evaluate();
			memory.upToDate = true;
		}
		return memory.value;
	}

	public void setValue(double value) {
		this.value = value;
		for (Memory m : dependentMemories)
			m.upToDate = false;
	}

	public boolean constant() {
		return expression == null;
	}

	/**
	 * Finds the variables of the expression by name.
	 */
	public void link(VarGroup group) throws ParserException {
		if (expression != null)
			expression.link(group, name + " = " + text);
	}

	public void optimizeExpression() {
		if (expression != null) {
			expression = expression.fold();
			memory = new Memory();
		}
	}

	public void setDependentMemoryNodes() {
		HashSet<Var> read = new HashSet<>();
		expression.collectVariables(read);
		for (Var v : read)
			v.dependentList.add(memory);
	}

	public void initializeDependentMemoryNodesArray() {
		dependentMemories = dependentList.toArray(new Memory[0]);
	}
}
