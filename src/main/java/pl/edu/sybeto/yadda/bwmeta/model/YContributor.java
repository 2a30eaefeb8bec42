package pl.edu.sybeto.yadda.bwmeta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A contributor of an element (author, editor, publisher...): a person or an institution with a
 * role, its names, the ext id of the person/institution object it stands for (identity) and the
 * ids of the element's affiliations it belongs to.
 */
public class YContributor extends AbstractNDA<YContributor> {

    private static final long serialVersionUID = 1L;

    private final String role;
    private final boolean institution;
    private String identity;
    private String contributorId;
    private final List<String> affiliationRefs = new ArrayList<String>();

    /**
     * @param role the role, e.g. {@code author}
     * @param institution true for an institution, false for a person
     */
    public YContributor(String role, boolean institution) {
        this.role = role;
        this.institution = institution;
    }

    public String getRole() {
        return role;
    }

    public boolean isInstitution() {
        return institution;
    }

    public boolean isPerson() {
        return !institution;
    }

    /**
     * @return the ext id of the person or institution this contributor stands for, or null
     */
    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * @return the contributor's own id within its element, or null
     */
    public String getContributorId() {
        return contributorId;
    }

    public void setContributorId(String contributorId) {
        this.contributorId = contributorId;
    }

    public List<String> getAffiliationRefs() {
        return affiliationRefs;
    }

    public void addAffiliationRef(String affiliationId) {
        affiliationRefs.add(affiliationId);
    }
}
