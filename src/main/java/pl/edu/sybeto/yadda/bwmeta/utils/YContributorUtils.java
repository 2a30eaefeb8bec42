package pl.edu.sybeto.yadda.bwmeta.utils;

import pl.edu.sybeto.yadda.bwmeta.model.AbstractElementInfo;
import pl.edu.sybeto.yadda.bwmeta.model.AbstractNDA;
import pl.edu.sybeto.yadda.bwmeta.model.YDate;
import pl.edu.sybeto.yadda.bwmeta.model.YName;

/**
 * Helpers reading names and dates of model objects.
 */
public final class YContributorUtils {

    private YContributorUtils() {
    }

    /**
     * @return the text of the entity's first name of any type, or null when it has no name
     */
    public static String getDefaultName(AbstractNDA<?> entity) {
        YName name = entity.getOneName(null);
        return name != null ? name.getText() : null;
    }

    /**
     * @return the {@code published} date of the element or ancestor, or null
     */
    public static YDate getPublishedDate(AbstractElementInfo<?> entity) {
        return entity.getDate("published");
    }
}
