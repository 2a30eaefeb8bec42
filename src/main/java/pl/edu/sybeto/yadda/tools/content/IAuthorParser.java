package pl.edu.sybeto.yadda.tools.content;

import pl.edu.sybeto.yadda.tools.metadata.model.DocAuthor;

/**
 * Splits author texts into names and makes sort keys of surnames.
 */
public interface IAuthorParser {

    /**
     * @return the key the surname sorts by, or null when it has none
     */
    String getSurnameSortKey(String surname);

    /**
     * @return the author named by the text, or null when the text names none
     */
    DocAuthor parse(String text);
}
