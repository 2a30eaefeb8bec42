package pl.edu.sybeto.yadda.process.common.helpers;

import java.util.List;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;

/**
 * Gives the full texts of an element.
 */
public interface IFulltextFacade {

    /**
     * @param lang language code of the texts (may be empty or null)
     * @return the texts, empty when the element has none
     */
    List<String> getFulltexts(YElement element, String lang);
}
