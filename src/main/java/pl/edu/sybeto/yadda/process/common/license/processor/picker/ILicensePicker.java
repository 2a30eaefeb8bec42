package pl.edu.sybeto.yadda.process.common.license.processor.picker;

import java.util.Collection;
import java.util.Map;

/**
 * Picks from an element's licenses the ones a "#key" entry of the license configuration stands
 * for.
 */
public interface ILicensePicker {

    /**
     * @param source the element's licenses
     * @param attrs additional attributes (may be null)
     * @return the picked licenses, or null when there is nothing to pick from
     */
    Collection<String> pick(Collection<String> source, Map<String, Object> attrs);
}
