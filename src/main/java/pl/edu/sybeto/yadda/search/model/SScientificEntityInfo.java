/*
 * Mutable bean carrying the name and external id of the scientific entity an element belongs to,
 * as one SElementInfo kind.
 */
package pl.edu.sybeto.yadda.search.model;

/**
 * Scientific entity a scientific work belongs to.
 */
public class SScientificEntityInfo implements SElementInfo {

    /**
     * Pins the serialization version, so serialized instances stay readable while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String entityName;

    private String entityExtId;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityExtId() {
        return entityExtId;
    }

    public void setEntityExtId(String entityExtId) {
        this.entityExtId = entityExtId;
    }
}
