/*
 * Converts an enriched payload holding a YElement into one five-slot Serializable row for the book
 * publisher view, or returns null when the payload or its object is null. The slots hold the
 * element id, the trimmed title, a trimmed sort key built from the same title, the first
 * collection, and a license BitSet. The title and sort key both come from getOneName(), and any
 * slot still null at the end becomes "__null__". Slot order is positional, so reordering the array
 * changes which column each value fills.
 */
package pl.edu.sybeto.yadda.process.common.browser.views.book.publisher;

import java.io.Serializable;
import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.aas.proxy.licenses.ILicenseMapper;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.client.browser.views.ViewConstants;
import pl.edu.sybeto.yadda.client.browser.views.book.BookPublisherView;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.browser.views.helper.YModelUtils;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

public class YBookPublisherView extends BookPublisherView 
{
    protected static final Logger log = LoggerFactory.getLogger(YBookPublisherView.class);

    public static Serializable[] asTuple(
            EnrichedPayload<YElement> publisherPayload,
            ILicenseMapper licenseMapper) throws YaddaException 
    {
        if (publisherPayload != null && publisherPayload.getObject() != null)
        {
            YElement element = publisherPayload.getObject();

            // getOneName() may return null; then the title and sort key stay null and the loop
            // below turns them into "__null__".
            YName localizedElementTitle = element.getOneName();
            String elementTitle = null;
            String elementTitleSortKey = null;
            if (localizedElementTitle != null)
            {
                elementTitle = YModelUtils.trimString(localizedElementTitle.getText());
                String languageShortCode = YModelUtils.getLanguageShortCodeOf(localizedElementTitle);
                // The prefix swap runs on the untrimmed text, using the title's own language code,
                // and only its result is trimmed.
                elementTitleSortKey = YModelUtils.trimString(ViewConstants.prefixSwapper.swapPrefix(localizedElementTitle.getText(), languageShortCode));
            }
            // The collection slot takes whatever the collection's iterator yields first, and
            // "__null__" when there are none. The license slot falls back to an empty BitSet,
            // never null.
            Serializable[] tuple = new Serializable[]{
                    element.getId(),
                    elementTitle,
                    elementTitleSortKey,
                    publisherPayload.getCollections()!=null && !publisherPayload.getCollections().isEmpty() ? publisherPayload.getCollections().iterator().next():"__null__",
                    publisherPayload.getLicenses()!=null && !publisherPayload.getLicenses().isEmpty() ? ViewConstants.getLicenses(publisherPayload.getLicenses(), licenseMapper):new BitSet()
            };
            // For example, an element with no name gives [id, "__null__", "__null__", collection,
            // licenses].
            for (int i=0; i<tuple.length; i++)
            {
                if (tuple[i] == null) tuple[i] = "__null__";
            }
            return tuple;
        }
        else
        {
            return null;
        }
    }
}
