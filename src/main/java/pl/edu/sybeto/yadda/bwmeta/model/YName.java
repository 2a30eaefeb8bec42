package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * A name in one language. The type tells which name it is ({@code canonical}, {@code forenames},
 * {@code surname}...); a name without a type has type null.
 */
public class YName implements Serializable {

    private static final long serialVersionUID = 1L;

    private final YLanguage language;
    private final YRichText richText;
    private final String type;

    public YName(YLanguage language, YRichText richText, String type) {
        this.language = language;
        this.richText = richText;
        this.type = type;
    }

    public YName(YLanguage language, String text, String type) {
        this(language, new YRichText(text), type);
    }

    public YLanguage getLanguage() {
        return language;
    }

    public YRichText getRichText() {
        return richText;
    }

    /**
     * @return the name as plain text (markup left out)
     */
    public String getText() {
        return richText == null ? null : richText.toText();
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof YName)) {
            return false;
        }
        YName other = (YName) obj;
        return eq(language, other.language) && eq(richText, other.richText) && eq(type, other.type);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = language == null ? 0 : language.hashCode();
        h = 31 * h + (richText == null ? 0 : richText.hashCode());
        return 31 * h + (type == null ? 0 : type.hashCode());
    }

    @Override
    public String toString() {
        return getText();
    }
}
