package pl.edu.sybeto.yadda.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An indexed contributor of an element.
 */
public class SElementContributor implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Whether a contributor is a person, an institution or not known to be either. */
    public enum PersonalityType {
        PERSON, INSTITUTION, UNKNOWN
    }

    private String name;

    private String role;

    private String contributorId;

    private String firstName;

    private String lastName;

    private PersonalityType personalityType;

    private final List<String> affiliations = new ArrayList<String>();

    /**
     * @return the contributor's text (display name)
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * @return the contributor's md5 identity
     */
    public String getContributorId() {
        return contributorId;
    }

    public void setContributorId(String contributorId) {
        this.contributorId = contributorId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public PersonalityType getPersonalityType() {
        return personalityType;
    }

    public void setPersonalityType(PersonalityType personalityType) {
        this.personalityType = personalityType;
    }

    /**
     * @return texts of the contributor's affiliations, in the order added
     */
    public List<String> getAffiliations() {
        return affiliations;
    }

    public void addAffiliation(String affiliation) {
        affiliations.add(affiliation);
    }
}
