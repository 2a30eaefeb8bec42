/*
 * Checked exception for catalog failures; its constructors pass a message, a cause, or both to
 * Exception.
 */
package pl.edu.sybeto.yadda.service2.catalog;

/**
 * A failure of the catalog.
 */
public class CatalogException extends Exception {

	private static final long serialVersionUID = 1L;

	public CatalogException(String message) {
		super(message);
	}

	public CatalogException(String message, Throwable cause) {
		super(message, cause);
	}

	public CatalogException(Throwable cause) {
		super(cause);
	}
}
