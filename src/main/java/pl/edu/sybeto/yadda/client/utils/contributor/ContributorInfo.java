package pl.edu.sybeto.yadda.client.utils.contributor;

import org.apache.commons.lang.StringUtils;

import pl.edu.sybeto.yadda.search.model.SElementContributor;
import pl.edu.sybeto.yadda.search.model.SElementContributor.PersonalityType;

/**
 * What the views and the index keep of a contributor: its text and names, their sort keys, its
 * role, its md5 identity and whether it is a person or an institution.
 */
public class ContributorInfo {

    private String role;

    private String text;

    private String firstName;

    private String lastName;

    private String lastNameSortKey;

    private String textSortKey;

    private String lastNameFirstNameSortKey;

    private String md5;

    private PersonalityType personalityType = PersonalityType.UNKNOWN;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * @return the contributor's text (display name)
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public String getLastNameSortKey() {
        return lastNameSortKey;
    }

    public void setLastNameSortKey(String lastNameSortKey) {
        this.lastNameSortKey = lastNameSortKey;
    }

    public String getTextSortKey() {
        return textSortKey;
    }

    public void setTextSortKey(String textSortKey) {
        this.textSortKey = textSortKey;
    }

    /**
     * @return the last name sort key followed by the first name
     */
    public String getLastNameFirstNameSortKey() {
        return lastNameFirstNameSortKey;
    }

    public void setLastNameFirstNameSortKey(String lastNameFirstNameSortKey) {
        this.lastNameFirstNameSortKey = lastNameFirstNameSortKey;
    }

    /**
     * @return md5 of the contributor's text and names, identifying it across elements
     */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * @return PERSON, INSTITUTION or UNKNOWN (the default)
     */
    public PersonalityType getPersonalityType() {
        return personalityType;
    }

    public void setPersonalityType(PersonalityType personalityType) {
        this.personalityType = personalityType;
    }

    /**
     * @return true when the contributor has no text, first name or last name
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(text) && StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName);
    }

    /**
     * @return the index form of the contributor (affiliations are left to the caller); the md5 is
     *         its contributor id
     */
    public SElementContributor convertToSElementContributor() {
        SElementContributor result = new SElementContributor();
        result.setName(text);
        result.setRole(role);
        result.setContributorId(md5);
        result.setFirstName(firstName);
        result.setLastName(lastName);
        result.setPersonalityType(personalityType);
        return result;
    }
}
