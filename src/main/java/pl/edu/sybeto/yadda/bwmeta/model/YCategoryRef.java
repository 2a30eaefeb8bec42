package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * A reference to a category: its classification id and its code in that classification.
 */
public class YCategoryRef implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String classification;
    private final String code;

    public YCategoryRef(String classification, String code) {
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
