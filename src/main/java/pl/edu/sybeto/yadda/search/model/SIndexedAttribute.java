package pl.edu.sybeto.yadda.search.model;

/**
 * An attribute of an element that is indexed as it is.
 */
public class SIndexedAttribute implements SElementInfo {

    private static final long serialVersionUID = 1L;

    private final String key;

    private final String value;

    public SIndexedAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
