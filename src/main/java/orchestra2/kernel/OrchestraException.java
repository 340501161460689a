package orchestra2.kernel;

/**
 * Base of the program's own checked exceptions.
 */
public class OrchestraException extends Exception {
	public OrchestraException(String message) {
		super(message);
	}
}
