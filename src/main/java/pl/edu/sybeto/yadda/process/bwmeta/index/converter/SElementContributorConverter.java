/*
 * Turns a contributor from either the bwmeta model or the desklight model into a search-index
 * SElementContributor. Both methods let ContributorUtils build a ContributorInfo with the given
 * author parser, then copy its text, role, first and last name, personality type and MD5 (as
 * contributor id). They differ only in how affiliation texts are gathered.
 */
package pl.edu.sybeto.yadda.process.bwmeta.index.converter;

import pl.edu.sybeto.yadda.bwmeta.model.YAffiliation;
import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfo;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorUtils;
import pl.edu.sybeto.yadda.desklight.model.Affiliation;
import pl.edu.sybeto.yadda.desklight.model.AttributeNode;
import pl.edu.sybeto.yadda.desklight.model.Contributor;
import pl.edu.sybeto.yadda.search.model.SElementContributor;
import pl.edu.sybeto.yadda.tools.content.IAuthorParser;

/**
 * Converts {@link YContributor}'s and {@link Contributor}'s to indexed {@link SElementContributor}
 *
 */
public class SElementContributorConverter {

    /**
     * The element is needed only to resolve the contributor's affiliation refs into their texts.
     */
    public static SElementContributor convertYContributor(YContributor contributor, YElement yElement, IAuthorParser authorParser) {
        ContributorInfo contributorInfo = ContributorUtils.prepareContributorInfo(contributor, authorParser);
        SElementContributor scont = new SElementContributor();
        scont.setName(contributorInfo.getText());
        scont.setRole(contributorInfo.getRole());
        scont.setContributorId(contributorInfo.getMd5());
        scont.setFirstName(contributorInfo.getFirstName());
        scont.setLastName(contributorInfo.getLastName());
        scont.setPersonalityType(contributorInfo.getPersonalityType());
        // Each ref is looked up in the owning element, and a ref with no matching affiliation
        // there is skipped, so the result can hold fewer affiliations than refs.
        for (String yAffiliationRef : contributor.getAffiliationRefs()) {
            YAffiliation yAffiliation = yElement.getAffiliation(yAffiliationRef);
            if (yAffiliation != null) {
                scont.addAffiliation(yAffiliation.getSimpleText());
            }
        }
        return scont;
    }
    
    public static SElementContributor convertContributor(Contributor contributor, IAuthorParser authorParser) {
        ContributorInfo contributorInfo = ContributorUtils.prepareContributorInfo(contributor, authorParser);
        SElementContributor scont = new SElementContributor();
        scont.setName(contributorInfo.getText());
        scont.setRole(contributorInfo.getRole());
        scont.setContributorId(contributorInfo.getMd5());
        scont.setFirstName(contributorInfo.getFirstName());
        scont.setLastName(contributorInfo.getLastName());
        scont.setPersonalityType(contributorInfo.getPersonalityType());
        // An affiliation may carry several "text" attributes or none, and every value is added, so
        // one affiliation can yield zero or many entries.
        for (Affiliation aff : contributor.getAffiliations()) {
            for (AttributeNode attr : aff.getAttributes("text")) {
                scont.addAffiliation(attr.getValue());
            }
        }
        return scont;
    }
}
