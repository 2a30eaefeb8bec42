package pl.edu.sybeto.yadda.client.utils.contributor;

import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.client.model.IContributor;
import pl.edu.sybeto.yadda.tools.content.IAuthorParser;

/**
 * Builds {@link ContributorInfo} of contributors with the configured author parser, by the rules
 * of {@link ContributorUtils}.
 */
public class ContributorInfoBuilder {

    private IAuthorParser authorParser;

    public ContributorInfo prepareContributorInfo(YContributor contributor) {
        return ContributorUtils.prepareContributorInfo(contributor, authorParser);
    }

    /**
     * @param flattenText true for the text as plain text, false for a rich text XML fragment
     */
    public ContributorInfo prepareContributorInfo(YContributor contributor, boolean flattenText) {
        return ContributorUtils.prepareContributorInfo(contributor, authorParser, flattenText);
    }

    public ContributorInfo prepareContributorInfo(IContributor contributor) {
        return ContributorUtils.prepareContributorInfo(contributor, authorParser);
    }

    public void setAuthorParser(IAuthorParser authorParser) {
        this.authorParser = authorParser;
    }
}
