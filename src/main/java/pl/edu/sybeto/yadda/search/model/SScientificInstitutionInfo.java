/*
 * Mutable bean carrying the name and external id of the scientific institution an element belongs
 * to, as one SElementInfo kind. Both fields stay null until set.
 */
package pl.edu.sybeto.yadda.search.model;

/**
 * Scientific institution a scientific work belongs to.
 */
public class SScientificInstitutionInfo implements SElementInfo {

    /**
     * Pins the serialization version, so serialized instances stay readable while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String institutionName;

    private String institutionExtId;

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public String getInstitutionExtId() {
        return institutionExtId;
    }

    public void setInstitutionExtId(String institutionExtId) {
        this.institutionExtId = institutionExtId;
    }
}
