package pl.edu.sybeto.yadda.bwmeta.model;

/**
 * A category of a classification: its code there and the id of its parent category (null at the
 * top).
 */
public class YCategory extends AbstractNDA<YCategory> implements YExportable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String classification;
    private final String code;
    private String parent;

    public YCategory(String id, String classification, String code) {
        this.id = id;
        this.classification = classification;
        this.code = code;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getClassification() {
        return classification;
    }

    public String getCode() {
        return code;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
