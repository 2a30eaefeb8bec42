package pl.edu.sybeto.yadda.process.browser.views.publisher;

import java.io.Serializable;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.aas.proxy.licenses.ILicenseMapper;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.client.browser.views.ViewConstants;
import pl.edu.sybeto.yadda.client.browser.views.journal.PublisherView;
import pl.edu.sybeto.yadda.process.browser.views.helper.YModelUtils;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

/**
 * PublisherView takes whole {@link EnrichedPayload} and transforms it into a sequence
 * of tuples that are ready to be inserted into publisher viewdb. One tuple is built
 * for each name of the element and consists of the following elements (in this order):
 * element id, name, name sort key, first collection id, set of readable license IDs,
 * name language and a flag telling whether the name is the default one.
 * 
 * Tuple would look like this:
 * <p><code>(element, nameString, sortName, collection[0], licenses_set, nameLang, isDefaultName)</code>
 */
public class YPublisherView extends PublisherView {

    protected final static Logger log = LoggerFactory.getLogger(YPublisherView.class);

    /**
     * Transforms EnrichedPayload into list of prepared publisher tuples. For element without any
     * names empty list will be returned.
     * 
     * @param payload
     *            Payload containing this Element with its model data and caches.
     * @return List with prepared value for insertion, each next tuple for next name (or empty list),
     *         or null when there is no payload or element.
     */
    public static List<Serializable[]> asTuples(EnrichedPayload<YElement> payload, ILicenseMapper licenseMapper) {
        if (payload == null || payload.getObject() == null) {
            return null;
        }

        YElement element = payload.getObject();
        List<Serializable[]> tuples = new LinkedList<Serializable[]>();

        // The default flag is decided by identity, so only this exact object is marked true. An
        // equal but separate name object in the list stays false.
        YName defaultName = element.getOneName();

        for (YName name : element.getNames()) {
            String text = YModelUtils.trimString(name.getText());
            String languageShortCode = YModelUtils.getLanguageShortCodeOf(name);
            // The sort key is built from the untrimmed text, while the NAME column holds the
            // trimmed text.
            String textSortKey = ViewConstants.prefixSwapper.swapPrefix(name.getText(), languageShortCode);
            boolean isDefault = (name == defaultName);

            /* @formatter:off
             * tuple columns:
             *
             * ELEMENT_ID | NAME | SORT_KEY | COLLECTION | LICENSE | LANG | DEFAULT_NAME
             *
             * @formatter:on
             */

            Serializable[] tuple = new Serializable[] {
                    element.getId(),
                    text, //
                    textSortKey, //
                    (payload.getCollections() != null && !payload.getCollections().isEmpty() ? payload.getCollections().iterator().next() : "__null__"),
                    (payload.getLicenses() != null && !payload.getLicenses().isEmpty() ? ViewConstants.getLicenses(payload.getLicenses(), licenseMapper) : new BitSet()),
                    languageShortCode, //
                    isDefault };

            // changing Serializable null to "__null__"
            for (int i = 0; i < tuple.length; i++) {
                // After this loop no column holds a Java null, including a null element id or
                // language; the viewdb always receives the marker instead.
                if (tuple[i] == null) {
                    tuple[i] = "__null__";
                }
            }

            tuples.add(tuple);
        }

        return tuples;
    }

}
