/*
 * Turns the contributors of one YElement into contributor view rows, one fifteen-slot row per
 * contributor whose ContributorInfo is not empty. Each row repeats the element's id, normalized
 * name and level, then adds the contributor's identity, MD5 digest, name parts, role, personality
 * type and sort keys. The method returns null for a null element and an empty array when no
 * contributor qualifies.
 */
package pl.edu.sybeto.yadda.process.common.browser.views.contributor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.browser.views.ViewConstants;
import pl.edu.sybeto.yadda.client.browser.views.contributor.ContributorView;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfo;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfoBuilder;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.browser.views.helper.YModelUtils;

public class YContributorView extends ContributorView {

    protected static final Logger log = LoggerFactory.getLogger(YContributorView.class);
	
    public static Serializable[][] asTuples(YElement element, ContributorInfoBuilder contributorInfoBuilder) throws YaddaException {
        if (element == null) return null;
        
        List<Serializable[]> tuples = new ArrayList<Serializable[]>();
        // getContributors() is called on every pass and must not return null.
        for (int i=0; i<element.getContributors().size(); i++) {
            YContributor contributor = element.getContributors().get(i);
            // The digest from this info is used twice: as its own column and in the row key. For
            // example, digest "abc" on element "e1" gives the key "abc@e1".
            ContributorInfo contributorInfo = contributorInfoBuilder.prepareContributorInfo(contributor);
            
            // Empty contributors are skipped, so the row count can be lower than the contributor
            // count.
            if (contributorInfo.isEmpty()) {
                continue;
            }
            
            // build the table row
            Serializable[] tuple = new Serializable[]{
                contributorInfo.getMd5()+"@"+element.getId(),
                element.getId(),
                ViewConstants.normalize(getNameOf(element), false),
                YModelUtils.getLevel(element),
                StringUtils.isNotEmpty(contributor.getIdentity())?contributor.getIdentity():"__null__",
                contributorInfo.getMd5(),
                ViewConstants.normalize(contributorInfo.getText(), false),
                ViewConstants.normalize(contributorInfo.getFirstName(), false),
                ViewConstants.normalize(contributorInfo.getFirstName(), false),
                ViewConstants.normalize(contributorInfo.getLastName(), false),
                ViewConstants.normalize(contributorInfo.getLastNameSortKey(), false),
                ViewConstants.normalize(contributorInfo.getRole(), false),
                ViewConstants.normalize(contributorInfo.getPersonalityType().name(), false),
                ViewConstants.normalize(contributorInfo.getTextSortKey(), false),
                ViewConstants.normalize(contributorInfo.getLastNameFirstNameSortKey(), false)
            };
            // Unlike the other views, this method has no null-replacing loop; only the identity
            // slot gets an explicit "__null__" when the identity is null or empty.
            tuples.add(tuple);
        }        

        // Zero qualifying contributors yields a length-0 array, not null.
        return tuples.toArray(new Serializable[tuples.size()][]);
    }
    
    /**
     * Returns null when the element has no name, so the name column depends on how normalize
     * handles null.
     */
    private static String getNameOf(YElement element) {
        return element.getOneName()==null?null:element.getOneName().getText();
    }
}
