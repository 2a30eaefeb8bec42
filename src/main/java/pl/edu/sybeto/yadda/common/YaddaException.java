/*
 * Checked exception for failed back-end operations, with constructors taking a message, a message
 * and a cause, or a cause alone.
 */
package pl.edu.sybeto.yadda.common;

/**
 * A failure of a back-end operation.
 */
public class YaddaException extends Exception {

    private static final long serialVersionUID = 1L;

    public YaddaException(String message) {
        super(message);
    }

    public YaddaException(String message, Throwable cause) {
        super(message, cause);
    }

    public YaddaException(Throwable cause) {
        super(cause);
    }
}
