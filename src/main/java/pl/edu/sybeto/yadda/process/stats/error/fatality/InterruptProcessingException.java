package pl.edu.sybeto.yadda.process.stats.error.fatality;

/**
 * Thrown by a node when the whole process run must stop, not only the current item.
 */
public class InterruptProcessingException extends Exception {

    private static final long serialVersionUID = 1L;

    public InterruptProcessingException(String message) {
        super(message);
    }
}
