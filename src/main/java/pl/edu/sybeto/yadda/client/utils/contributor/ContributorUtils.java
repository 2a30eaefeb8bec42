package pl.edu.sybeto.yadda.client.utils.contributor;

import java.util.Locale;

import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.bwmeta.serialization.YRTHelper;
import pl.edu.sybeto.yadda.client.model.IContributor;
import pl.edu.sybeto.yadda.client.utils.TextUtils;
import pl.edu.sybeto.yadda.desklight.model.Contributor;
import pl.edu.sybeto.yadda.repo.id.DesklightYaddaIdUtils;
import pl.edu.sybeto.yadda.search.model.SElementContributor.PersonalityType;
import pl.edu.sybeto.yadda.tools.content.IAuthorParser;
import pl.edu.sybeto.yadda.tools.metadata.model.DocAuthor;

/**
 * Builds {@link ContributorInfo} of contributors.
 * <p>
 * The rules: the md5 is made of the contributor's text, forenames and surname as found. The last
 * name sort key is the parser's sort key of the surname (else the surname), or the text when there
 * is no surname. A contributor of a creator role with neither forenames nor surname has its text
 * parsed by the author parser; a parsed author gives the names and the sort key. Text, names and
 * sort keys are normalized ({@link TextUtils#normalize(String)}); the text sort key is the text.
 */
public class ContributorUtils {

    /**
     * Tells the kind of a role: "creator" for authors, "publisher" for publishers, "contributor"
     * for any other role; null for null.
     */
    public static String roleToType(String role) {
        if (role == null) {
            return null;
        }
        String r = role.trim().toLowerCase(Locale.ROOT);
        if ("author".equals(r) || "creator".equals(r) || "co-author".equals(r) || "coauthor".equals(r)) {
            return "creator";
        }
        if ("publisher".equals(r)) {
            return "publisher";
        }
        return "contributor";
    }

    /**
     * Same as {@link #prepareContributorInfo(YContributor, IAuthorParser, boolean)} with plain
     * text.
     */
    public static ContributorInfo prepareContributorInfo(YContributor contributor, IAuthorParser authorParser) {
        return prepareContributorInfo(contributor, authorParser, true);
    }

    /**
     * @param flattenText true for the text as plain text, false for the text of the contributor's
     *            name as a rich text XML fragment (md5 and sort keys use the plain text anyway)
     */
    public static ContributorInfo prepareContributorInfo(YContributor contributor, IAuthorParser authorParser, boolean flattenText) {
        String firstName = nameText(contributor.getOneName("forenames"));
        String lastName = nameText(contributor.getOneName("surname"));
        YName textName = getTextName(contributor);
        String text = getTextOf(contributor);

        ContributorInfo result = prepare(text, firstName, lastName, contributor.getRole(), authorParser);
        if (!flattenText && textName != null && textName.getRichText() != null) {
            result.setText(YRTHelper.toXmlFragment(textName.getRichText(), "\n"));
        }
        if (contributor.isInstitution()) {
            result.setPersonalityType(PersonalityType.INSTITUTION);
        } else if (contributor.isPerson()) {
            result.setPersonalityType(PersonalityType.PERSON);
        }
        return result;
    }

    /**
     * Builds the info of a contributor kept in ancestors: its text, and its forenames and surname
     * where it is a {@link Contributor}.
     */
    public static ContributorInfo prepareContributorInfo(IContributor contributor, IAuthorParser authorParser) {
        String text = contributor.getText() == null ? "" : contributor.getText();
        Contributor known = contributor instanceof Contributor ? (Contributor) contributor : null;
        ContributorInfo result = prepare(text, known == null ? null : known.getForenames(),
                known == null ? null : known.getSurname(), contributor.getRole(), authorParser);
        if (Contributor.CONTRIBUTOR_TYPE.INSTITUTION.equals(contributor.getType())) {
            result.setPersonalityType(PersonalityType.INSTITUTION);
        } else if (Contributor.CONTRIBUTOR_TYPE.PERSON.equals(contributor.getType())) {
            result.setPersonalityType(PersonalityType.PERSON);
        }
        return result;
    }

    private static ContributorInfo prepare(String text, String firstName, String lastName, String role,
            IAuthorParser authorParser) {
        String md5 = DesklightYaddaIdUtils.generateContributorMd5(text, firstName, lastName);
        String lastNameSortKey;
        if (lastName != null) {
            lastNameSortKey = authorParser.getSurnameSortKey(lastName);
            if (lastNameSortKey == null) {
                lastNameSortKey = lastName;
            }
        } else {
            lastNameSortKey = text;
        }
        if (lastName == null && firstName == null && role != null && "creator".equals(roleToType(role))) {
            DocAuthor author = authorParser.parse(text);
            if (author != null) {
                firstName = author.getForenames();
                lastName = author.getSurname();
                lastNameSortKey = author.getSortKey();
            }
        }

        ContributorInfo result = new ContributorInfo();
        result.setRole(role);
        result.setText(TextUtils.normalize(text));
        result.setFirstName(TextUtils.normalize(firstName));
        result.setLastName(TextUtils.normalize(lastName));
        result.setLastNameSortKey(TextUtils.normalize(lastNameSortKey));
        result.setTextSortKey(TextUtils.normalize(text));
        result.setLastNameFirstNameSortKey(TextUtils.normalize(
                firstName == null ? lastNameSortKey : lastNameSortKey + " " + firstName));
        result.setMd5(md5);
        return result;
    }

    /**
     * The text of a contributor: its "canonical" name; without one, its forenames and surname
     * ("forenames surname"); without those, its first name of any type; "" when it has no name.
     */
    public static String getTextOf(YContributor contributor) {
        YName textName = getTextName(contributor);
        if (textName != null) {
            return textName.getText();
        }
        String firstName = nameText(contributor.getOneName("forenames"));
        String lastName = nameText(contributor.getOneName("surname"));
        if (firstName != null || lastName != null) {
            return firstName == null ? lastName : lastName == null ? firstName : firstName + " " + lastName;
        }
        return "";
    }

    /**
     * @return the name the text is taken from: the canonical one or, when the contributor has
     *         neither canonical nor forenames nor surname names, its first name; else null
     */
    private static YName getTextName(YContributor contributor) {
        YName name = contributor.getOneName("canonical");
        if (name == null && contributor.getOneName("forenames") == null && contributor.getOneName("surname") == null) {
            name = contributor.getOneName();
        }
        return name;
    }

    public static String nameText(YName name) {
        return name == null ? null : name.getText();
    }
}
