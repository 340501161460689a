/*
 * Parses a formula into a tree by recursive descent, with sum, term, factor and primary as the
 * precedence levels. It then links each variable node to a Var of a group, folds the subtrees that
 * hold only numbers, and evaluates the tree by recursion. Link has to run before evaluate or
 * collectVariables, because a 'v' node reads var, which only link sets.
 */
package orchestra2.parser;

import java.util.Map;
import java.util.Set;

/**
 * A formula of numbers, variables, + - * / ^, unary minus, parentheses and the functions exp, ln,
 * log, sqrt and abs. Each node holds one operation on its operands.
 */
class Expression {
	/**
	 * Maps each function name to the one-character op code that evaluate switches on.
	 */
	static final Map<String, Character> FUNCTIONS = Map.of("exp", 'e', "ln", 'l', "log", 'g', "sqrt", 's', "abs",
			'a');
	// 'n' number, 'v' variable, '~' unary minus, a FUNCTIONS code or the operator itself
	char op;
	double number;
	String name;
	Var var;
	Expression left, right;

	Expression(char op, Expression left, Expression right) {
		this.op = op;
		this.left = left;
		this.right = right;
	}

	static Expression parse(String text) throws ParserException {
		return new Parser(text).parse();
	}

	double evaluate() {
		switch (op) {
		case 'n':
			return number;
		case 'v':
			return var.getValue();
		case '~':
			return -left.evaluate();
		case '+':
			return left.evaluate() + right.evaluate();
		case '-':
			return left.evaluate() - right.evaluate();
		case '*':
			return left.evaluate() * right.evaluate();
		case '/':
			return left.evaluate() / right.evaluate();
		case '^':
			return Math.pow(left.evaluate(), right.evaluate());
		case 'e':
			return Math.exp(left.evaluate());
		case 'l':
			return Math.log(left.evaluate());
		case 'g':
			return Math.log10(left.evaluate());
		case 's':
			return Math.sqrt(left.evaluate());
		// Any code not listed above, which includes 'a', is taken as abs.
		default:
			return Math.abs(left.evaluate());
		}
	}

	/**
	 * Fails on the first name that the group does not know; text is used only in the message.
	 */
	void link(VarGroup group, String text) throws ParserException {
		if (op == 'v') {
			var = group.get(name);
			if (var == null)
				throw new ParserException("Unknown name " + name + " in: " + text);
		}
		if (left != null)
			left.link(group, text);
		if (right != null)
			right.link(group, text);
	}

	/**
	 * Replaces each part that reads no variable by its number.
	 */
	Expression fold() {
		if (left != null)
			left = left.fold();
		if (right != null)
			right = right.fold();
		// The 'n' and 'v' checks come first because those nodes have no left operand to read. For
		// example, 2*3+x folds 2*3 to 6 and keeps 6+x.
		if (op == 'n' || op == 'v' || left.op != 'n' || (right != null && right.op != 'n'))
			return this;
		Expression folded = new Expression('n', null, null);
		folded.number = evaluate();
		return folded;
	}

	/**
	 * Adds the variables read, and those read by their expressions in turn.
	 */
	void collectVariables(Set<Var> read) {
		// read.add returns false for a Var that is already present, which stops repeated or
		// circular descent through the expressions.
		if (op == 'v' && read.add(var) && var.expression != null)
			var.expression.collectVariables(read);
		if (left != null)
			left.collectVariables(read);
		if (right != null)
			right.collectVariables(read);
	}

	private static class Parser {
		final String text;
		int pos = 0;

		Parser(String text) {
			this.text = text;
		}

		Expression parse() throws ParserException {
			Expression e = sum();
			// Text left after a complete sum, such as the ) in 1+2), is a syntax error.
			if (peek() != 0)
				throw error();
			return e;
		}

		ParserException error() {
			return new ParserException("Syntax error at position " + pos + " in: " + text);
		}

		// the next character that is not white space, 0 at the end
		char peek() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
				pos++;
			return pos < text.length() ? text.charAt(pos) : 0;
		}

		/**
		 * Looping instead of recursing makes 1-2-3 group as (1-2)-3.
		 */
		Expression sum() throws ParserException {
			Expression e = term();
			while (peek() == '+' || peek() == '-')
				e = new Expression(text.charAt(pos++), e, term());
			return e;
		}

		Expression term() throws ParserException {
			Expression e = factor();
			while (peek() == '*' || peek() == '/')
				e = new Expression(text.charAt(pos++), e, factor());
			return e;
		}

		// unary minus binds less than ^, so -2^2 is -4
		Expression factor() throws ParserException {
			if (peek() == '-') {
				pos++;
				return new Expression('~', factor(), null);
			}
			Expression e = primary();
			if (peek() == '^') {
				pos++;
				// The right operand is parsed by factor, so 2^3^2 is 2^(3^2) and 2^-1 is accepted.
				return new Expression('^', e, factor());
			}
			return e;
		}

		Expression primary() throws ParserException {
			char c = peek();
			if (c == '(') {
				pos++;
				Expression e = sum();
				if (peek() != ')')
					throw error();
				pos++;
				return e;
			}
			int start = pos;
			// Scans digits and dots, then an optional exponent; a malformed run such as 1.2.3
			// fails in parseDouble and becomes a syntax error.
			if (Character.isDigit(c) || c == '.') {
				while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
					pos++;
				if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
					pos++;
					if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
						pos++;
					while (pos < text.length() && Character.isDigit(text.charAt(pos)))
						pos++;
				}
				Expression e = new Expression('n', null, null);
				try {
					e.number = Double.parseDouble(text.substring(start, pos));
				} catch (NumberFormatException ex) {
					throw error();
				}
				return e;
			}
			if (!Character.isLetter(c) && c != '_')
				throw error();
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
				pos++;
			String name = text.substring(start, pos);
			// A name followed by ( must be a known function, and primary then reads the
			// parenthesized argument, so sqrt(x)^2 applies ^ to the function's result.
			if (peek() == '(') {
				Character function = FUNCTIONS.get(name);
				if (function == null)
					throw new ParserException("Unknown function " + name + " in: " + text);
				return new Expression(function, primary(), null);
			}
			// Any other name is a variable, resolved later by link.
			Expression e = new Expression('v', null, null);
			e.name = name;
			return e;
		}
	}
}
