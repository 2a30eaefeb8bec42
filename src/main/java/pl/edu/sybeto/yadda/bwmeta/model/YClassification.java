package pl.edu.sybeto.yadda.bwmeta.model;

/**
 * A category classification, stored in the catalog under its own id.
 */
public class YClassification implements YExportable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public YClassification(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
