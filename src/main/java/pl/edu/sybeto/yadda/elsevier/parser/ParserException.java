package pl.edu.sybeto.yadda.elsevier.parser;

/**
 * A titlegroup file that can't be read or doesn't follow the format.
 */
public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(String message) {
        super(message);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
