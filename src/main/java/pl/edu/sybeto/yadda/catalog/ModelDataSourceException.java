package pl.edu.sybeto.yadda.catalog;

import pl.edu.sybeto.yadda.common.YaddaException;

/**
 * A model data source failed to read or find what it was asked for.
 */
public class ModelDataSourceException extends YaddaException {

    private static final long serialVersionUID = 1L;

    public ModelDataSourceException(String message) {
        super(message);
    }

    public ModelDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
