/*
 * Turns an enriched element payload into one row for the book publisher view: id, title, title
 * sort key, first collection and a licence bit set. The title is the element's one name, trimmed,
 * and the sort key is that text after the view's prefix swapper is applied for the title's
 * language. A null payload or a null element yields null instead of a row.
 */
package pl.edu.sybeto.yadda.process.browser.views.book.publisher;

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

public class YBookPublisherView extends BookPublisherView {

	protected static final Logger log = LoggerFactory.getLogger(YBookPublisherView.class);
	
	public static Serializable[] asTuple(EnrichedPayload<YElement> payload, ILicenseMapper licenseMapper) throws YaddaException {
		if (payload != null && payload.getObject() != null) {
			YElement element = payload.getObject();
			YName localizedElementTitle = element.getOneName();
			String elementTitle = null;
			String elementTitleSortKey = null;
			if (localizedElementTitle != null) {
				elementTitle = YModelUtils.trimString(localizedElementTitle.getText());
				String languageShortCode = YModelUtils.getLanguageShortCodeOf(localizedElementTitle);
				elementTitleSortKey = YModelUtils.trimString(ViewConstants.prefixSwapper.swapPrefix(localizedElementTitle.getText(), languageShortCode));
			}
			
			// Only the first collection the iterator returns is stored, so with several
			// collections the choice follows the collection's iteration order. An empty or null
			// collection set gives __null__, and no licences give an empty BitSet.
			Serializable[] tuple = new Serializable[] {element.getId(), elementTitle, elementTitleSortKey,
					(payload.getCollections() != null && !payload.getCollections().isEmpty())?payload.getCollections().iterator().next():"__null__",
					(payload.getLicenses() != null && !payload.getLicenses().isEmpty())?ViewConstants.getLicenses(payload.getLicenses(), licenseMapper):new BitSet()};
			
			// Every null slot becomes the marker __null__; for example, an element with no name
			// gets __null__ at index 1 and index 2.
			for (int i=0; i < tuple.length; i++)
				if (tuple[i] == null) {
					tuple[i] = "__null__";
				}
			
			return tuple;
		}
		return null;
	}
}
