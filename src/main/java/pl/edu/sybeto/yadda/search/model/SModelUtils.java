/*
 * Turns an SElementContributor into one delimited text line. Each scalar field is escaped and then
 * followed by '|', after which the affiliations are escaped and joined with ';'. The private
 * append helper does the escaping and returns the same builder, so the calls chain.
 */
package pl.edu.sybeto.yadda.search.model;

import java.util.List;

/**
 * Helpers for the search model.
 */
public class SModelUtils {

    private static final char FIELD_SEPARATOR = '|';

    private static final char LIST_SEPARATOR = ';';

    private static final char ESCAPE = '\\';

    /**
     * Serializes a contributor into one line:
     * {@code name|firstName|lastName|role|contributorId|personalityType|affiliation1;affiliation2}.
     * A missing value is empty; '|', ';' and '\' inside values are escaped with '\'.
     */
    public static String serializeElementContributor(SElementContributor contributor) {
        StringBuilder sb = new StringBuilder();
        append(sb, contributor.getName()).append(FIELD_SEPARATOR);
        append(sb, contributor.getFirstName()).append(FIELD_SEPARATOR);
        append(sb, contributor.getLastName()).append(FIELD_SEPARATOR);
        append(sb, contributor.getRole()).append(FIELD_SEPARATOR);
        append(sb, contributor.getContributorId()).append(FIELD_SEPARATOR);
        // The personality type is written by its constant name, such as INSTITUTION; a null type
        // leaves the field empty, like any other null.
        append(sb, contributor.getPersonalityType() == null ? null : contributor.getPersonalityType().name()).append(FIELD_SEPARATOR);
        List<String> affiliations = contributor.getAffiliations();
        // The separator goes only between entries: no affiliations leaves nothing after the sixth
        // '|', and a single affiliation gets no ';'.
        for (int i = 0; i < affiliations.size(); i++) {
            if (i > 0) {
                sb.append(LIST_SEPARATOR);
            }
            append(sb, affiliations.get(i));
        }
        return sb.toString();
    }

    private static StringBuilder append(StringBuilder sb, String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // The escape character is escaped too, so "a|b" becomes "a\|b" and "x\" becomes
                // "x\\". A null value and an empty value both write nothing.
                if (c == FIELD_SEPARATOR || c == LIST_SEPARATOR || c == ESCAPE) {
                    sb.append(ESCAPE);
                }
                sb.append(c);
            }
        }
        return sb;
    }
}
