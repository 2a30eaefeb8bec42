package pl.edu.sybeto.yadda.client.category;

import java.io.Serializable;

/**
 * A category of a classification: its ext id, code, name and the ext id of its classification.
 */
public class CategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String extId;

    private final String classificationExtId;

    private final String code;

    private final String name;

    public CategoryInfo(String extId, String classificationExtId, String code, String name) {
        this.extId = extId;
        this.classificationExtId = classificationExtId;
        this.code = code;
        this.name = name;
    }

    public String getExtId() {
        return extId;
    }

    public String getClassificationExtId() {
        return classificationExtId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
