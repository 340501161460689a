/*
 * Splits a parenthesized list at the commas of its outer level and trims each part, so ( a(b, c),
 * d ) gives the two parameters a(b, c) and d.
 */
package orchestra2.kernel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The parameters of a list such as ( a, b, c ). A parameter may hold parentheses of its own.
 */
public class ParameterList {
	private final ArrayList<String> parameters = new ArrayList<>();

	public ParameterList(OrchestraReader in) throws IOException {
		int c;
		do
			c = in.read();
		while (Character.isWhitespace(c));
		if (c != '(')
			throw new IOException("( expected");
		StringBuilder parameter = new StringBuilder();
		int depth = 1;
		while (depth > 0) {
			c = in.read();
			if (c == -1)
				throw new IOException(") expected after " + parameter);
			if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			// Only commas at depth 1 split, and the closing ) that brings depth to 0 is not
			// appended.
			if (c == ',' && depth == 1) {
				parameters.add(parameter.toString().trim());
				parameter.setLength(0);
			} else if (depth > 0)
				parameter.append((char) c);
		}
		// The last parameter is added after the loop, so () gives one empty parameter.
		parameters.add(parameter.toString().trim());
	}

	public String get(int i) {
		return parameters.get(i);
	}

	public int size() {
		return parameters.size();
	}
}
