/*
 * Tests parsing and evaluation of expressions against a group that holds x = 3, and the refresh of
 * memories along a chain of linked variables. The helper makes a new variable for each expression,
 * links it to the group and evaluates it.
 */
package orchestra2.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VarTest {
	VarGroup group = new VarGroup();

	double value(String expression) throws ParserException {
		Var v = new Var("v", expression);
		v.link(group);
		return v.getValue();
	}

	@Test
	void expressionRules() throws ParserException {
		group.add(new Var("x", 3));
		assertEquals(7, value("1 + 2 * x"), 1e-12);
		// -x^2 gives -(3^2) = -9 and 2^x^2 gives 2^(3^2) = 512, so powers bind before unary minus
		// and group from the right; 5 - x - 1 = 1 shows subtraction groups from the left.
		assertEquals(-9, value("-x^2"), 1e-12);
		assertEquals(512, value("2^x^2"), 1e-12);
		assertEquals(0.125, value("2^-x"), 1e-12);
		assertEquals(0.5, value("2 / (1 + 3) * 1"), 1e-12);
		assertEquals(1, value("5 - x - 1"), 1e-12);
		assertEquals(3e-3 * Math.E, value("1e-3 * x * exp(1)"), 1e-15);
		// log here is base 10: -3 + 0 + sqrt(9) - 3 = -3.
		assertEquals(-3, value("log(1e-3) + ln(1) + sqrt(abs(-x*3)) - 3"), 1e-12);
		assertThrows(ParserException.class, () -> value("2 * (x + 1"));
		// Operands written side by side are an error, sin is not a known function, and the message
		// for an unknown variable names it.
		assertThrows(ParserException.class, () -> value("2 x"));
		assertThrows(ParserException.class, () -> value("sin(x)"));
		ParserException unknown = assertThrows(ParserException.class, () -> value("x + y"));
		assertTrue(unknown.getMessage().contains("y"));
	}

	@Test
	void memoryIsRefreshedWhenAVariableItReadsChanges() throws ParserException {
		Var x = new Var("x", 2);
		group.add(x);
		group.add(new Var("y", "x * 10"));
		Var z = new Var("z", "y + 1 + 2^3");
		group.add(z);
		for (Var v : new Var[] { group.get("y"), z })
			v.link(group);
		group.optimizeExpressions();
		// z = y + 1 + 8 with y = 20 gives 29; after x becomes 5 the stored values must be
		// refreshed, giving 50 + 9 = 59.
		assertEquals(29, z.getValue(), 1e-12);
		x.setValue(5);
		assertEquals(59, z.getValue(), 1e-12);
	}

}
