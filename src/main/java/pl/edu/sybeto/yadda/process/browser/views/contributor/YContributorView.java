/*
 * Expands one element into view rows, one per contributor, combining element fields with name data
 * resolved for each contributor. asTuples walks the contributors, gets normalized names, sort
 * keys, role and an md5 from getContributorInfo, and builds each row. The nested helper reads
 * typed names such as forenames and surname. When a creator has no typed names, the author parser
 * splits the free text instead. A null element gives null, and an empty contributor list gives an
 * empty array.
 */
package pl.edu.sybeto.yadda.process.browser.views.contributor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.AbstractElementInfo;
import pl.edu.sybeto.yadda.bwmeta.model.AbstractNDA;
import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YDate;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.client.browser.views.ViewConstants;
import pl.edu.sybeto.yadda.client.browser.views.contributor.ContributorView;
import pl.edu.sybeto.yadda.client.utils.TextUtils;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfo;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorUtils;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.browser.views.helper.YModelUtils;
import pl.edu.sybeto.yadda.repo.id.DesklightYaddaIdUtils;
import pl.edu.sybeto.yadda.tools.content.IAuthorParser;
import pl.edu.sybeto.yadda.tools.metadata.model.DocAuthor;

public class YContributorView extends ContributorView {

	protected static final Logger log = LoggerFactory.getLogger(YContributorView.class);
	
	/**
	 * Tworzy krotki odzwierciedlające rekordy w widoku ContributorView.
	 * @param element element o danym Id
	 * @param authorParser parser nazwisk autorów
	 * @return zwraca null, gdy element jest null
	 */
	public static Serializable[][] asTuples(YElement element, IAuthorParser authorParser) throws YaddaException {
		if (element == null) {
			return null;
		}
		
		//wygeneruj wiele rekordów - po jednym na jednego autora
		List<Serializable[]> tuples = new ArrayList<Serializable[]>();
		
		for (YContributor contributor : element.getContributors()) {
			ContributorInfo contributorInfo = getContributorInfo(contributor, authorParser);
			// The row key is the contributor md5 joined to the element id with @: md5 m on element
			// e gives "m@e", so the same contributor on two elements yields two keys. An empty
			// identity is stored as __null__.
			Serializable[] tuple = new Serializable[] {contributorInfo.getMd5()+"@"+element.getId(), element.getId(),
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
					ViewConstants.normalize(getPersonalityTypeOf(contributor), false),
					ViewConstants.normalize(contributorInfo.getTextSortKey(), false)};
			
			tuples.add(tuple);
		}
		
		return tuples.toArray(new Serializable[tuples.size()][]);
	}

	private static ContributorInfo getContributorInfo(
			YContributor contributor, IAuthorParser authorParser) {

		// Both names come from the contributor's names typed forenames and surname, and are null
		// when no such name exists.
		String firstName = YContributorUtils.getForenames(contributor);
		String lastName = YContributorUtils.getSurname(contributor);
		// The md5 is computed from the raw text and typed names before the parser fallback below,
		// so names recovered there do not change it.
		String md5 = DesklightYaddaIdUtils.generateContributorMd5(YModelUtils.getTextOf(contributor), firstName, lastName);
		String lastNameSortKey;
		// The surname sort key is the parser's key for the surname, or the surname itself if the
		// parser returns null; without a surname it is the contributor's full text.
		if (lastName != null) {
			lastNameSortKey = authorParser.getSurnameSortKey(lastName);
				if(lastNameSortKey == null) {
					lastNameSortKey = lastName;
				}
		} else {
			lastNameSortKey = YModelUtils.getTextOf(contributor);
		}
		// Only a contributor whose role maps to creator and that has neither typed name reaches
		// the parser. A null parse result keeps the earlier values.
		if (lastName == null && firstName == null && contributor.getRole()!=null && 
				"creator".equals(ContributorUtils.roleToType(contributor.getRole()))) {
			//autor/creator - spróbuj wyłuskać z tekstu
			DocAuthor author = authorParser.parse(YModelUtils.getTextOf(contributor));
			if (author != null) {
				firstName = author.getForenames();
				lastName = author.getSurname();
				lastNameSortKey = author.getSortKey();
			}
		}
		
			// The text and the text sort key are both the normalized full text of the contributor.
			ContributorInfo result = new ContributorInfo();
		result.setRole(contributor.getRole());
		result.setText(TextUtils.normalize(YModelUtils.getTextOf(contributor)));
		result.setFirstName(TextUtils.normalize(firstName));
		result.setLastName(TextUtils.normalize(lastName));
		result.setLastNameSortKey(TextUtils.normalize(lastNameSortKey));
		result.setTextSortKey(TextUtils.normalize(YModelUtils.getTextOf(contributor)));
		result.setMd5(md5);
		return result;
	}
	
	private static String getNameOf(YElement element) {
		return element.getOneName()==null ? null : element.getOneName().getText();
	}
	
	/**
	 * Institution is tested first, so a contributor flagged both ways is reported as INSTITUTION.
	 */
	private static String getPersonalityTypeOf(YContributor contributor) {
		if (contributor.isInstitution()) {
			return "INSTITUTION";
		}
		if (contributor.isPerson()) {
			return "PERSON";
		}
		return "UNKNOWN";
	}

	private static class YContributorUtils  {
	
		/**
		 * Prefers the canonical name, then any name, and returns an empty string rather than null
		 * when there is none.
		 */
		public static String getName(YContributor contributor) {
			YName name = contributor.getOneName("canonical");
			if (name == null) {
				name = contributor.getOneName();
			}
			return name==null ? "" : name.getText();
		}

		public static String getForenames(YContributor contributor) {
			return getName(contributor, "forenames");
		}

		public static String getSurname(YContributor contributor) {
			return getName(contributor, "surname");
		}

		/**
		 * Returns the text of the first name of the given type, or null when the entity has none.
		 */
		private static String getName(AbstractNDA<?> entity, String type) {
			YName name = entity.getOneName(type);
			return (name != null) ? name.getText() : null;
		}

		public static String getDefaultName(AbstractNDA<?> entity) {
			return getName(entity, null);
		}

		public static YDate getPublishedDate(AbstractElementInfo<?> entity) {
			return entity.getDate("published");
		}
	}
}
