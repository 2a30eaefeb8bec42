package pl.edu.sybeto.yadda.desklight.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.edu.sybeto.yadda.client.model.IContributor;

/**
 * A contributor as ancestors carry it: ext id of the person or institution, kind, role, text,
 * forenames and surname, and affiliations.
 */
public class Contributor implements IContributor, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The kind of a contributor.
     */
    public static enum CONTRIBUTOR_TYPE {
        PERSON,
        INSTITUTION
    }

    private final CONTRIBUTOR_TYPE type;
    private final String role;
    private final String text;
    private final String forenames;
    private final String surname;
    private String extId;
    private final List<Affiliation> affiliations = new ArrayList<Affiliation>();

    public Contributor(CONTRIBUTOR_TYPE type, String role, String text, String forenames, String surname) {
        this.type = type;
        this.role = role;
        this.text = text;
        this.forenames = forenames;
        this.surname = surname;
    }

    @Override
    public CONTRIBUTOR_TYPE getType() {
        return type;
    }

    @Override
    public String getRole() {
        return role;
    }

    @Override
    public String getText() {
        return text;
    }

    public String getForenames() {
        return forenames;
    }

    public String getSurname() {
        return surname;
    }

    /**
     * @return the ext id of the person or institution, or null
     */
    @Override
    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public List<Affiliation> getAffiliations() {
        return affiliations;
    }

    public void addAffiliation(Affiliation affiliation) {
        affiliations.add(affiliation);
    }
}
