package pl.edu.sybeto.yadda.client.browser.views;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pl.edu.sybeto.yadda.aas.proxy.licenses.ILicenseMapper;
import pl.edu.sybeto.yadda.client.utils.TextUtils;

/**
 * Helpers shared by the browse views: text normalization, sort-key prefix swapping and licence bit
 * sets.
 */
public class ViewConstants {

    /** Moves a leading article to the end of a text, for sort keys. */
    public static final PrefixSwapper prefixSwapper = new PrefixSwapper();

    /**
     * Normalizes a text for a view column: white space runs become one space and the text is
     * trimmed (see {@link TextUtils#normalize(String)}). Null stays null.
     *
     * @param s text to normalize
     * @param toLowerCase when true, the result is also lower-cased
     */
    public static String normalize(String s, boolean toLowerCase) {
        String result = TextUtils.normalize(s);
        if (result != null && toLowerCase) {
            result = result.toLowerCase(Locale.ROOT);
        }
        return result;
    }

    /**
     * Builds the bit set of the given licences: the bit of each licence known to the mapper is
     * set; unknown licences are skipped.
     */
    public static BitSet getLicenses(Collection<String> licenses, ILicenseMapper licenseMapper) {
        BitSet result = new BitSet();
        for (String license : licenses) {
            int id = licenseMapper.getLicenseId(license);
            if (id >= 0) {
                result.set(id);
            }
        }
        return result;
    }

    /**
     * Moves a leading article of the text's language to the end: "The Lancet" gives "Lancet, The",
     * "L'Express" (French) gives "Express, L'". Articles are matched ignoring case and must be
     * followed by white space (elided articles like "l'" by any text). Without a language code the
     * English articles are used; a language with no known articles leaves the text unchanged, as
     * does a text that is only an article. Null stays null.
     */
    public static class PrefixSwapper {

        private static final String DEFAULT_LANGUAGE = "en";

        private final Map<String, String[]> articles = new HashMap<String, String[]>();

        PrefixSwapper() {
            articles.put("en", new String[] {"the", "an", "a"});
            articles.put("fr", new String[] {"les", "le", "la", "l'"});
            articles.put("de", new String[] {"der", "die", "das"});
            articles.put("es", new String[] {"los", "las", "el", "la"});
            articles.put("it", new String[] {"gli", "il", "lo", "la", "le", "i", "l'"});
        }

        /**
         * Same as {@link #swapPrefix(String, String)} with no language code.
         */
        public String swapPrefix(String text) {
            return swapPrefix(text, null);
        }

        public String swapPrefix(String text, String languageShortCode) {
            if (text == null) {
                return null;
            }
            String language = languageShortCode == null ? DEFAULT_LANGUAGE : languageShortCode.toLowerCase(Locale.ROOT);
            String[] languageArticles = articles.get(language);
            if (languageArticles == null) {
                return text;
            }
            String trimmed = text.trim();
            for (String article : languageArticles) {
                int length = article.length();
                if (trimmed.length() <= length || !trimmed.regionMatches(true, 0, article, 0, length)) {
                    continue;
                }
                boolean elided = article.endsWith("'");
                if (elided || Character.isWhitespace(trimmed.charAt(length))) {
                    String rest = trimmed.substring(length).trim();
                    if (!rest.isEmpty()) {
                        return rest + ", " + trimmed.substring(0, length);
                    }
                }
            }
            return text;
        }
    }
}
