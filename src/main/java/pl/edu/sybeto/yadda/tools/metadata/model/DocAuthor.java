package pl.edu.sybeto.yadda.tools.metadata.model;

/**
 * An author name split into forenames and surname, with the key it sorts by.
 */
public class DocAuthor {

    private final String forenames;
    private final String surname;
    private final String sortKey;

    public DocAuthor(String forenames, String surname, String sortKey) {
        this.forenames = forenames;
        this.surname = surname;
        this.sortKey = sortKey;
    }

    public String getForenames() {
        return forenames;
    }

    public String getSurname() {
        return surname;
    }

    public String getSortKey() {
        return sortKey;
    }

    @Override
    public String toString() {
        return surname + ", " + forenames;
    }
}
