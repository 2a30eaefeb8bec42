package pl.edu.sybeto.yadda.process.browser.views.subscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.client.browser.views.ViewConstants;
import pl.edu.sybeto.yadda.client.browser.views.contributor.SubscriberView;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.browser.views.helper.YModelUtils;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

/**
 * SubscriberView transforms {@link EnrichedPayload} into a sequence
 * of tuples that are ready to be inserted into subscriber viewdb. One tuple is built
 * for each processed contributor and consists of the following elements (in this order):
 * element id, element title, element title sort key, element level,
 * top element id, top element title, top element title sort key, top element level,
 * contributor id, contributor name, contributor name sort key and contributor role.
 */
public class YSubscriberView extends SubscriberView {

    protected static final Logger log = LoggerFactory.getLogger(YSubscriberView.class);

    /**
     * Transforms EnrichedPayload into an array of prepared subscriber tuples. For element without any
     * contributor an empty array will be returned.
     * 
     * @param payload
     *            Payload containing this Element with its model data and caches.
     * @throws YaddaException
     *             if DL runtime exception occurred
     * @return Array with prepared values for insertion, each next tuple for next contributor (or empty array),
     *         or null when there is no payload or element.
     */
    @SuppressWarnings("unchecked")
    public static Serializable[][] asTuples(EnrichedPayload<YElement> payload) throws YaddaException {
        if (payload == null || payload.getObject() == null) {
            return null;
        }

        List<Serializable[]> tuples = new ArrayList<Serializable[]>();
        YElement element = payload.getObject();
        // The element title columns come from this single name. Without it, the title and its sort
        // key stay null and are stored as "__null__".
        YName localizedElementTitle = element.getOneName();

        String elementTitle = null;
        String elementTitleSortKey = null;
        if (localizedElementTitle != null) {
            elementTitle = YModelUtils.trimString(localizedElementTitle.getText());
            String languageShortCode = YModelUtils.getLanguageShortCodeOf(localizedElementTitle);
            // This sort key is trimmed but not normalized, unlike the contributor and top element
            // sort keys.
            elementTitleSortKey = YModelUtils.trimString(ViewConstants.prefixSwapper.swapPrefix(localizedElementTitle.getText(), languageShortCode));
        }

        // The level string is computed once and shared by every tuple of the element.
        String elementLevel = YModelUtils.getLevel(element).toString();

        String topElementExtId = null;
        String topElementTitle = null;
        String topElementLevel = null;

        //extracting top level ancestor data (the last one found in all hierarchies wins)
        for (String hierarchyId : payload.getAncestors().getHierarchies()) {
            // getAncestors() is used without a null check, so the payload must carry an ancestors
            // object, even if it is empty.
            for (Ancestor relation : payload.getAncestors().getAncestorsOfHierarchy(hierarchyId)) {
                // Only ancestors whose level is listed in TOP_LEVEL_EXTIDS count. If none matches,
                // the top element id, title and level stay null and are stored as "__null__".
                if (ArrayUtils.contains(TOP_LEVEL_EXTIDS, relation.getLevelExtid())) {
                    topElementExtId = relation.getExtid();
                    topElementTitle = relation.getDefaultName();
                    topElementLevel = relation.getLevelExtid();
                }
            }
        }

        //preparing swapped values
        String topElementTitleSortKey = ViewConstants.normalize(ViewConstants.prefixSwapper.swapPrefix(topElementTitle, null), false);

        // Every tuple repeats the same eight element and top element columns; only the last four
        // contributor columns vary. A contributor with a null role passes the role check.
        for (YContributor contributor : element.getContributors()) {
            if ((contributor.getRole() != null && !ArrayUtils.contains(ACCEPTED_ROLES, contributor.getRole()))) {
                continue;
            }

            if (StringUtils.isEmpty(contributor.getIdentity())) {
                log.warn("Cannot process library without identity, element:" + element.getId());
                continue;
            }

            //preparing data of contributor
            String contributorTitle = ViewConstants.normalize(YModelUtils.getTextOf(contributor), false);
            // The prefix swap runs on the already normalized name, and its result is normalized
            // again.
            String contributorTitleSortKey = ViewConstants.normalize(ViewConstants.prefixSwapper.swapPrefix(contributorTitle, null), false);

            // @formatter:off
            Serializable[] tuple = new Serializable[] {
                    element.getId(), //
                    elementTitle, //
                    elementTitleSortKey, //
                    elementLevel, //
                    topElementExtId, //
                    topElementTitle, //
                    topElementTitleSortKey, //
                    topElementLevel, //
                    contributor.getContributorId(), //
                    contributorTitle, //
                    contributorTitleSortKey, //
                    ViewConstants.normalize(contributor.getRole(), false) };
            // @formatter:on

            // changing Serializable nulls to "__null__"
            for (int i = 0; i < tuple.length; i++) {
                // Each tuple is checked separately, so the marker is applied to contributor
                // columns as well as the shared element columns.
                if (tuple[i] == null) {
                    tuple[i] = "__null__";
                }
            }

            tuples.add(tuple);
        }

        // When no contributor produced a tuple, this returns an empty array, not null.
        return tuples.toArray(new Serializable[tuples.size()][]);
    }

}
