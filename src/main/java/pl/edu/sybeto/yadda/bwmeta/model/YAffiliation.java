package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * An affiliation of an element; contributors refer to it by its id.
 */
public class YAffiliation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String simpleText;

    public YAffiliation(String id, String simpleText) {
        this.id = id;
        this.simpleText = simpleText;
    }

    public String getId() {
        return id;
    }

    public String getSimpleText() {
        return simpleText;
    }
}
