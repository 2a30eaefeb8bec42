package pl.edu.sybeto.yadda.bwmeta.model;

/**
 * A licence, stored in the catalog under its own id.
 */
public class YLicense implements YExportable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public YLicense(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
