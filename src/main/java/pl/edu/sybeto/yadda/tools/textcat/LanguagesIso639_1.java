package pl.edu.sybeto.yadda.tools.textcat;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Locale;

/**
 * The two-letter language codes of ISO 639-1.
 */
public final class LanguagesIso639_1 {

    private static final Set<String> CODES = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList(Locale.getISOLanguages())));

    private LanguagesIso639_1() {
    }

    /**
     * @return true when the code is a lower-case ISO 639-1 code
     */
    public static boolean isValid(String langCode) {
        return langCode != null && CODES.contains(langCode);
    }
}
