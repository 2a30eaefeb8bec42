/*
 * Wraps a language short code as a serializable value whose equality, hash and text form all
 * follow that one code, null included.
 */
package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * A language given by its short (ISO 639-1) code.
 */
public class YLanguage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String shortCode;

    public YLanguage(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getShortCode() {
        return shortCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof YLanguage)) {
            return false;
        }
        String other = ((YLanguage) obj).shortCode;
        // Two null codes count as equal, matching the hash of 0 below.
        return shortCode == null ? other == null : shortCode.equals(other);
    }

    @Override
    public int hashCode() {
        return shortCode == null ? 0 : shortCode.hashCode();
    }

    @Override
    public String toString() {
        // A null code prints as "null" rather than throwing.
        return String.valueOf(shortCode);
    }
}
