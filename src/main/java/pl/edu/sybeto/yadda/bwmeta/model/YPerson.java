package pl.edu.sybeto.yadda.bwmeta.model;

/**
 * A person stored in the catalog under its own id.
 */
public class YPerson extends AbstractNDA<YPerson> implements YExportable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public YPerson(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }
}
