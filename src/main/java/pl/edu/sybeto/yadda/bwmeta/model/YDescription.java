/*
 * Pairs a language with rich text; the String constructor wraps the text in YRichText. Equality
 * and hashing use both fields with null treated as a value, and toString gives the plain-text
 * form.
 */
package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * A description (e.g. an abstract) in one language.
 */
public class YDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private final YLanguage language;
    private final YRichText richText;

    public YDescription(YLanguage language, YRichText richText) {
        this.language = language;
        this.richText = richText;
    }

    public YDescription(YLanguage language, String text) {
        this(language, new YRichText(text));
    }

    public YLanguage getLanguage() {
        return language;
    }

    public YRichText getRichText() {
        return richText;
    }

    /**
     * @return the description as plain text (markup left out)
     */
    public String getText() {
        // A description without rich text yields null here, and so from toString too.
        return richText == null ? null : richText.toText();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof YDescription)) {
            return false;
        }
        YDescription other = (YDescription) obj;
        return (language == null ? other.language == null : language.equals(other.language))
                && (richText == null ? other.richText == null : richText.equals(other.richText));
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes as 31 × language hash + text hash, with null counted as 0.
        // Descriptions that are equal under equals therefore hash alike.
        return 31 * (language == null ? 0 : language.hashCode()) + (richText == null ? 0 : richText.hashCode());
    }

    @Override
    public String toString() {
        return getText();
    }
}
