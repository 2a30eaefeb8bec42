package pl.edu.sybeto.yadda.client.utils;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Text helpers.
 */
public class TextUtils {

    /** Runs of white space, the no-break spaces included. */
    private static final Pattern WHITE_SPACE = Pattern.compile("[\\s\\u00A0\\u2007\\u202F]+");

    /**
     * Normalizes a text: Unicode NFC composition, every run of white space becomes one space, and
     * the text is trimmed. Null stays null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        String composed = Normalizer.normalize(text, Normalizer.Form.NFC);
        return WHITE_SPACE.matcher(composed).replaceAll(" ").trim();
    }
}
