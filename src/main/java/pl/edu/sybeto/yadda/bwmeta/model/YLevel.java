package pl.edu.sybeto.yadda.bwmeta.model;

/**
 * A level of a hierarchy (e.g. {@code bwmeta1.level.hierarchy_Journal_Article}), stored in the catalog under its own id.
 */
public class YLevel implements YExportable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public YLevel(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
