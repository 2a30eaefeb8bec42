package pl.edu.sybeto.yadda.service.search.fields;

/**
 * Timestamp fields of the search index documents.
 */
public enum TimestampField {

    /** Day the document was written to the index. */
    CREATED("timestampCreated"),

    /** Day the document was last modified in the index. */
    LAST_MODIFIED("timestampLastModified");

    private final String fieldName;

    private TimestampField(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * @return name of the index field
     */
    public String getFieldName() {
        return fieldName;
    }
}
