package pl.edu.sybeto.yadda.bwmeta.model;

/**
 * An institution (publisher, library, university...) stored in the catalog under its own id.
 */
public class YInstitution extends AbstractNDA<YInstitution> implements YExportable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public YInstitution(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
