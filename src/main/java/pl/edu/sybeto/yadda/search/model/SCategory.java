/*
 * An immutable pair of classification and code; an indexed element holds a list of them, filled
 * through SElement.addCategory, and neither value is checked for null.
 */
package pl.edu.sybeto.yadda.search.model;

import java.io.Serializable;

/**
 * An indexed category: its classification and code.
 */
public class SCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String classification;

    private final String code;

    public SCategory(String classification, String code) {
        this.classification = classification;
        this.code = code;
    }

    public String getClassification() {
        return classification;
    }

    public String getCode() {
        return code;
    }
}
