package pl.edu.sybeto.yadda.repo.model.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Language code helpers.
 */
public final class LanguageUtils {

    /** Three-letter (ISO 639-2) codes and English names, lower case, to the two-letter code. */
    private static final Map<String, String> TO_SHORT = new HashMap<String, String>();

    static {
        for (String code : Locale.getISOLanguages()) {
            Locale locale = new Locale(code);
            try {
                TO_SHORT.put(locale.getISO3Language().toLowerCase(Locale.ROOT), code);
            } catch (MissingResourceException e) {
                // no three-letter code for this language
            }
            String name = locale.getDisplayLanguage(Locale.ENGLISH);
            if (name != null && !name.isEmpty() && !name.equalsIgnoreCase(code)) {
                TO_SHORT.put(name.toLowerCase(Locale.ROOT), code);
            }
        }
    }

    private LanguageUtils() {
    }

    /**
     * Turns a language code or English language name into its lower-case two-letter code
     * ("ENG", "eng", "English" -> "en"). A value that names no known language is returned trimmed
     * and in lower case; null stays null.
     */
    public static String canonicalLang(String lang) {
        if (lang == null) {
            return null;
        }
        String l = lang.trim().toLowerCase(Locale.ROOT);
        String shortCode = TO_SHORT.get(l);
        return shortCode != null ? shortCode : l;
    }

    /**
     * @return true when both denote the same language (two nulls are equal)
     */
    public static boolean equalLangs(String lang1, String lang2) {
        String a = canonicalLang(lang1);
        String b = canonicalLang(lang2);
        return a == null ? b == null : a.equals(b);
    }
}
