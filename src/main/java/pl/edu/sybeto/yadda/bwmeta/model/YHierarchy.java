package pl.edu.sybeto.yadda.bwmeta.model;

/**
 * A hierarchy (e.g. {@code bwmeta1.hierarchy-class.hierarchy_Journal}), stored in the catalog under its own id.
 */
public class YHierarchy implements YExportable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public YHierarchy(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
