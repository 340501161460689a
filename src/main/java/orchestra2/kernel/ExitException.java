package orchestra2.kernel;

/**
 * A calculation was stopped on request.
 */
public class ExitException extends OrchestraException {
	public ExitException(String message) {
		super(message);
	}
}
