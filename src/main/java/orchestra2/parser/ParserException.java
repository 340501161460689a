package orchestra2.parser;

import orchestra2.kernel.OrchestraException;

/**
 * An expression that cannot be read or linked.
 */
public class ParserException extends OrchestraException {
	public ParserException(String message) {
		super(message);
	}
}
