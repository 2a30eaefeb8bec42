/*
 * Immutable serializable key/value pair; Affiliation selects attributes by calling equals on the
 * lookup key, so an attribute with a null key never matches.
 */
package pl.edu.sybeto.yadda.desklight.model;

import java.io.Serializable;

/**
 * A key/value attribute of a desklight object.
 */
public class AttributeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String value;

    public AttributeNode(String key, String value) {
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
