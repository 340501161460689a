package orchestra2.kernel;

/**
 * A file, or a part of one, could not be read.
 */
public class ReadException extends OrchestraException {
	public ReadException(String message) {
		super(message);
	}
}
