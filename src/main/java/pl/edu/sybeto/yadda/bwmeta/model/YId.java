package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * An identifier of an object in a scheme (e.g. {@code bwmeta1.id-class.ISSN}).
 */
public class YId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String scheme;
    private final String value;

    public YId(String scheme, String value) {
        this.scheme = scheme;
        this.value = value;
    }

    public String getScheme() {
        return scheme;
    }

    public String getValue() {
        return value;
    }
}
