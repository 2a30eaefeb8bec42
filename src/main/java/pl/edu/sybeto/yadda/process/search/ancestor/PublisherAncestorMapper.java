/*
 * Records a publisher-level ancestor on book elements: it builds a book info with the ancestor's
 * default name and identity, attaches it to the element and adds the name to the element's
 * ancestor names.
 */
package pl.edu.sybeto.yadda.process.search.ancestor;

import org.apache.commons.collections.CollectionUtils;

import pl.edu.sybeto.yadda.bwmeta.model.YAncestor;
import pl.edu.sybeto.yadda.bwmeta.utils.YContributorUtils;
import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;
import pl.edu.sybeto.yadda.search.model.SBookInfo;
import pl.edu.sybeto.yadda.search.model.SElement;

public class PublisherAncestorMapper extends AbstractAncestorMapper {

	public PublisherAncestorMapper() {
		super(YaddaIdConstants.ID_LEVEL_BOOK_PUBLISHER);
	}

	@Override
	public void process(SElement el, YAncestor ancestor) {
		if (isHandledAncestor(ancestor) && isBook(el)) {
			SBookInfo bookInfo = new SBookInfo();
			bookInfo.setPublisherName(YContributorUtils.getDefaultName(ancestor));
			bookInfo.setPublisherExtId(ancestor.getIdentity());
			el.addInfo(bookInfo);
			el.addAncestorName(bookInfo.getPublisherName());
		}

	}

	private boolean isBook(SElement el) {
		// Null or empty levels give false, so elements without levels are skipped with no separate
		// null check.
		return CollectionUtils.isNotEmpty(el.getLevels()) && el.getLevels().contains(YaddaIdConstants.ID_LEVEL_BOOK_BOOK);
	}

}
