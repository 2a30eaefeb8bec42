/*
 * Checked exception for browse service failures; its constructors pass a message, a cause, or both
 * to Exception.
 */
package pl.edu.sybeto.yadda.service2.browse;

/**
 * A failure of the browse service.
 */
public class BrowseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BrowseException(String message) {
		super(message);
	}

	public BrowseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BrowseException(Throwable cause) {
		super(cause);
	}
}
