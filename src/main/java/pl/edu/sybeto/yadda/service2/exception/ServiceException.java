/*
 * Checked exception for failed service calls; its constructors pass a message, a cause, or both to
 * Exception.
 */
package pl.edu.sybeto.yadda.service2.exception;

/**
 * A failure of a service call.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceException(Throwable cause) {
		super(cause);
	}
}
