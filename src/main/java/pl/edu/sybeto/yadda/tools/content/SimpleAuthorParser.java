/*
 * Splits a free-text author name into surname and forenames and gives the surname a sort key, so
 * parse and getSurnameSortKey share one normalisation.
 */
package pl.edu.sybeto.yadda.tools.content;

import java.text.Normalizer;
import java.util.Locale;

import pl.edu.sybeto.yadda.tools.metadata.model.DocAuthor;

/**
 * Parses "Surname, Forenames" and "Forenames Surname" (the last word is the surname). Sort keys
 * are lower case without diacritics and with white space collapsed.
 */
public class SimpleAuthorParser implements IAuthorParser {

    @Override
    public String getSurnameSortKey(String surname) {
        if (surname == null) {
            return null;
        }
        // NFD splits accented letters into a base letter plus combining marks, which \p{M}+
        // removes; Ł and ł do not decompose, so they are mapped by hand. For example, "Łoś"
        // becomes "los". The root locale keeps lower-casing free of language-specific rules.
        String key = Normalizer.normalize(surname, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .replace('\u0141', 'L').replace('\u0142', 'l')
                .replaceAll("\\s+", " ")
                .trim()
                .toLowerCase(Locale.ROOT);
        // Input made only of white space or marks ends up empty here.
        return key.isEmpty() ? null : key;
    }

    @Override
    public DocAuthor parse(String text) {
        if (text == null) {
            return null;
        }
        // Collapsing runs first leaves exactly one space before the last word, which lastIndexOf
        // relies on.
        String t = text.replaceAll("\\s+", " ").trim();
        if (t.isEmpty()) {
            return null;
        }
        String surname;
        String forenames;
        // A comma wins over word order, and only the first comma splits: "Smith, John" gives
        // surname Smith and forenames John.
        int comma = t.indexOf(',');
        if (comma >= 0) {
            surname = t.substring(0, comma).trim();
            forenames = t.substring(comma + 1).trim();
        } else {
            // "Anna Nowak" splits at index 4 into forenames Anna and surname Nowak; a single word
            // is all surname.
            int space = t.lastIndexOf(' ');
            surname = space < 0 ? t : t.substring(space + 1);
            forenames = space < 0 ? "" : t.substring(0, space);
        }
        // Text such as ", John" leaves an empty surname.
        if (surname.isEmpty()) {
            return null;
        }
        return new DocAuthor(forenames.isEmpty() ? null : forenames, surname, getSurnameSortKey(surname));
    }
}
