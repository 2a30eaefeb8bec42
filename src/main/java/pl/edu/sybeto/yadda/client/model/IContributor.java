package pl.edu.sybeto.yadda.client.model;

import pl.edu.sybeto.yadda.desklight.model.Contributor;

/**
 * A contributor (author, editor, publisher...) of an element, as kept in ancestors.
 */
public interface IContributor {

    /**
     * @return ext id of the person or institution the contributor is, or null
     */
    String getExtId();

    /**
     * @return whether the contributor is a person or an institution, or null when unknown
     */
    Contributor.CONTRIBUTOR_TYPE getType();

    /**
     * @return role of the contributor (e.g. "author", "publisher"), or null
     */
    String getRole();

    /**
     * @return text (display name) of the contributor
     */
    String getText();
}
