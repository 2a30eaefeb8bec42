/*
 * Produces publisher-link rows for an element in the journal hierarchy that is not itself at the
 * publisher level. One row is added when the element's parent in that hierarchy is a publisher,
 * and one per contributor whose role is "publisher". Every row starts with the element's id,
 * default name and level. Slots four to six tell the link apart, holding either the parent's
 * extid, the contributor's identity or the contributor's MD5, with "__null__" in the other two.
 * For identified contributors, the name is taken from the YInstitution record when modelSource
 * finds one.
 */
package pl.edu.sybeto.yadda.process.common.browser.views.element;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.AbstractNDA;
import pl.edu.sybeto.yadda.bwmeta.model.YConstants;
import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YInstitution;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.bwmeta.model.YStructure;
import pl.edu.sybeto.yadda.catalog.ModelDataSourceException;
import pl.edu.sybeto.yadda.client.browser.views.ViewConstants;
import pl.edu.sybeto.yadda.client.browser.views.element.ElementPublisherView;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfo;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfoBuilder;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.model.source.YModelSource;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

public class YElementPublisherView extends ElementPublisherView {

	private static final Logger log = LoggerFactory.getLogger(ElementPublisherView.class);

	
	public static List<Serializable[]> asTuples(
            EnrichedPayload<YElement> payload,
            ContributorInfoBuilder contributorInfoBuilder,
            YModelSource modelSource) throws YaddaException 
    {
        // payload itself must be non-null. A null object returns null, while an element outside
        // the hierarchy or at the publisher level returns an empty list.
        YElement element = payload.getObject();

        if (element == null) return null;

        List<Serializable[]> tuples = new LinkedList<Serializable[]>();
        
        if (!inJournalHierarchy(element) || isPublisher(element))
        	return tuples;
        
        String publishedElementExtid = element.getId();
        String publishedName = defaultName(element);
        // This is reached only after inJournalHierarchy confirmed the structure exists, and its
        // current level must be non-null.
        String publishedLevelId = element.getStructure("bwmeta1.hierarchy-class.hierarchy_Journal").getCurrent().getLevel();
        
        // hasParentPublisher and the next line each fetch the same parent, and the check
        // guarantees that parent is non-null here.
        if (hasParentPublisher(payload)) {
	        Ancestor parent = payload.getAncestors().getParentInHierarchy("bwmeta1.hierarchy-class.hierarchy_Journal");
	        String parentPublisherExtid = parent.getExtid();
	        String text = parent.getDefaultName();
	        // The parent's sort key is built by swapPrefix without a language code.
	        String textSortKey = ViewConstants.prefixSwapper.swapPrefix(text);
	    	
	    	tuples.add(new Serializable[] {
	    			publishedElementExtid, publishedName, publishedLevelId, 
	    			parentPublisherExtid, 
	    			"__null__", "__null__", 
	    			ViewConstants.normalize(text, false), ViewConstants.normalize(textSortKey, false)});
        }
        
        for (YContributor contributor : element.getContributors()) {
            // The role must equal "publisher" exactly, including case; other contributors add no
            // row.
            if ("publisher".equals(contributor.getRole())) {
            	String contributorExtId = contributor.getIdentity(); 
            	// The info is built before branching because both rows use its text sort key.
            	ContributorInfo contributorInfo = contributorInfoBuilder.prepareContributorInfo(contributor);
            	// A whitespace-only identity counts as missing, so that contributor is keyed by
            	// its MD5 instead.
            	if (StringUtils.isNotBlank(contributorExtId)) {
            		// The display name may come from the institution record while the sort key
            		// still comes from the contributor's own text, so the two can disagree.
            		String publisherName = realPublisherName(contributorExtId, contributorInfo.getText(), modelSource);
                    tuples.add(new Serializable[] {
                            publishedElementExtid, publishedName, publishedLevelId, 
                            "__null__", 
                            contributorExtId, "__null__", 
                            ViewConstants.normalize(publisherName, false),  ViewConstants.normalize(contributorInfo.getTextSortKey(), false)});
            		
            	} else {
                    tuples.add(new Serializable[] {
                            publishedElementExtid, publishedName, publishedLevelId, 
                            "__null__", 
                            "__null__", contributorInfo.getMd5(), 
                            ViewConstants.normalize(contributorInfo.getText(), false), ViewConstants.normalize(contributorInfo.getTextSortKey(), false)});
            	}
            }
        }

        return tuples;
    }

	/**
	 * A lookup failure propagates as ModelDataSourceException. When no institution is found, the
	 * contributor's text is used as the name.
	 */
	private static String realPublisherName(String publisherId, String publisherName, YModelSource modelSource) throws ModelDataSourceException {
		YInstitution publisher = modelSource.getInstitutionById(publisherId);
		return publisher == null ? publisherName : defaultName(publisher);
	}

	/**
	 * Tries getOneName with an empty-string argument first, then the no-argument form, and returns
	 * "" rather than null when both give nothing.
	 */
	private static String defaultName(AbstractNDA<?> objectWithName) {
		YName name = objectWithName.getOneName("");
        if (name == null) 
        	name = objectWithName.getOneName();
        return name == null ? "" : name.getText();
	}

	private static boolean inJournalHierarchy(YElement element) {
		YStructure hierarchy = element.getStructure("bwmeta1.hierarchy-class.hierarchy_Journal");
		return hierarchy != null;
	}

	/**
	 * This is true only when the element's current level in the journal hierarchy equals the
	 * journal-publisher level constant.
	 */
	private static boolean isPublisher(YElement element) {
		YStructure hierarchy = element.getStructure("bwmeta1.hierarchy-class.hierarchy_Journal");
        return hierarchy != null && YConstants.EXT_LEVEL_JOURNAL_PUBLISHER.equals(hierarchy.getCurrent().getLevel());
	}

	/**
	 * Check if published element has a parent (in 'hierarchy_Journal' hierarchy) with level='publisher'.
	 * If such an element exists it will be considered a valid publisher.
	 * @param payload
	 * @return	true, if an element has parent with level='publisher' in 'hierarchy_Journal' hierarchy
	 * @throws YaddaException
	 */
	private static boolean hasParentPublisher(EnrichedPayload<YElement> payload) throws YaddaException {
		// Calling equals on the constant means a null parent level yields false, and a missing
		// parent also yields false.
		Ancestor parent = payload.getAncestors().getParentInHierarchy("bwmeta1.hierarchy-class.hierarchy_Journal");
		if (parent != null) {
			String parentLevel = parent.getLevelExtid();
			if (YConstants.EXT_LEVEL_JOURNAL_PUBLISHER.equals(parentLevel))
				return true;
	    }
	    return false;
	}

}
