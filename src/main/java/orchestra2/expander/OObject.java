package orchestra2.expander;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;

/**
 * An object definition: @class: name(p1, p2) { body }. A use @name(a1, a2) stands for the body
 * with each parameter replaced by its argument.
 */
public class OObject {
	static final Pattern WORD = Pattern.compile("\\w+");
	final ParameterList parameters;
	final String body;

	OObject(ParameterList parameters, String body) {
		this.parameters = parameters;
		this.body = body;
	}

	public static ParameterList readParameterList(OrchestraReader in) throws IOException {
		return new ParameterList(in);
	}

	/**
	 * The text between { and its matching }, inner braces kept.
	 */
	public static String readBodytext(OrchestraReader in) throws IOException {
		int c;
		do
			c = in.read();
		while (Character.isWhitespace(c));
		if (c != '{')
			throw new IOException("{ expected");
		StringBuilder body = new StringBuilder();
		int depth = 1;
		while (true) {
			c = in.read();
			if (c == -1)
				throw new IOException("} expected after " + body);
			if (c == '{')
				depth++;
			else if (c == '}' && --depth == 0)
				return body.toString();
			body.append((char) c);
		}
	}

	String expand(ParameterList arguments) {
		Map<String, String> values = new HashMap<>();
		for (int i = 0; i < parameters.size(); i++)
			values.put(parameters.get(i), arguments.get(i));
		return WORD.matcher(body).replaceAll(m -> Matcher.quoteReplacement(values.getOrDefault(m.group(), m.group())));
	}

	/**
	 * Drops the object definitions from the text and replaces each use of one, again and again, so
	 * that objects may use other objects.
	 */
	public static String expand(String text) throws IOException {
		Map<String, OObject> objects = new HashMap<>();
		boolean expanded = true;
		while (expanded) {
			expanded = false;
			OrchestraReader in = new OrchestraReader(new StringReader(text));
			StringBuilder out = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				in.mark(1);
				int next = in.read();
				in.reset();
				if (c != '@' || !Character.isLetter(next)) {
					out.append((char) c);
					continue;
				}
				String word = in.readWord();
				if (word.equalsIgnoreCase("class:")) {
					String name = in.readWord();
					objects.put(name, new OObject(readParameterList(in), readBodytext(in)));
				} else if (objects.containsKey(word)) {
					out.append(objects.get(word).expand(new ParameterList(in)));
					expanded = true;
				} else
					out.append('@').append(word);
			}
			text = out.toString();
		}
		return text;
	}
}
