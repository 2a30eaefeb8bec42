package pl.edu.sybeto.yadda.service2.aas;

/**
 * An error reported by the authentication and authorization service, with the exception
 * that caused it (if any).
 */
public class AAError {

	private final String message;

	private final Throwable throwable;

	public AAError(String message) {
		this(message, null);
	}

	public AAError(String message, Throwable throwable) {
		this.message = message;
		this.throwable = throwable;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * @return the cause of the error, or null
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	@Override
	public String toString() {
		return "AAError: " + message + (throwable != null ? " (" + throwable + ")" : "");
	}
}
