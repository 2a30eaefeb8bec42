package pl.edu.sybeto.yadda.service2.aas;

/**
 * An error reported by the authentication and authorization service.
 */
public class AAError {

	private final String message;

	public AAError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return the cause of the error; the errors made here carry none, so null
	 */
	public Throwable getThrowable() {
		return null;
	}

	@Override
	public String toString() {
		return "AAError: " + message;
	}
}
