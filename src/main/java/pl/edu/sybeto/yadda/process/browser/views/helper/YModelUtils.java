package pl.edu.sybeto.yadda.process.browser.views.helper;

import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.bwmeta.model.YStructure;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorUtils;
import pl.edu.sybeto.yadda.common.YaddaException;

/**
 * Model helpers of the browse views.
 */
public final class YModelUtils {

    private YModelUtils() {
    }

    /**
     * @return the text without leading and trailing white space; null stays null
     */
    public static String trimString(String text) {
        return text != null ? text.trim() : null;
    }

    /**
     * @return the short code of the name's language, or null when the name has no language
     */
    public static String getLanguageShortCodeOf(YName name) {
        return name.getLanguage() != null ? name.getLanguage().getShortCode() : null;
    }

    /**
     * The level of the element: the current level of its first structure that has one.
     *
     * @throws YaddaException when no structure of the element has a current level
     */
    public static String getLevel(YElement element) throws YaddaException {
        for (YStructure structure : element.getStructures()) {
            if (structure.getCurrent() != null && structure.getCurrent().getLevel() != null) {
                return structure.getCurrent().getLevel();
            }
        }
        throw new YaddaException("Element " + element.getId() + " has no level");
    }

    /**
     * The text of a contributor, by the rule of {@link ContributorUtils#getTextOf(YContributor)}
     * (so the views and the index give one contributor one md5).
     */
    public static String getTextOf(YContributor contributor) {
        return ContributorUtils.getTextOf(contributor);
    }
}
