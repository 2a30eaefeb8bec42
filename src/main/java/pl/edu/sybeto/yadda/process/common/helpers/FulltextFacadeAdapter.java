/*
 * Adapts a FulltextFacade to IFulltextFacade by copying the text of each LocalizedText it returns
 * into a new list of strings, dropping the language of each text.
 */
package pl.edu.sybeto.yadda.process.common.helpers;

import java.util.ArrayList;
import java.util.List;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.repo.model.LocalizedText;

/**
 * Gives the full texts read by a {@link FulltextFacade} as plain strings.
 */
public class FulltextFacadeAdapter implements IFulltextFacade {

    /**
     * Must be set through setFulltextFacade before getFulltexts is called, because getFulltexts
     * dereferences it.
     */
    private FulltextFacade fulltextFacade;

    @Override
    public List<String> getFulltexts(YElement element, String lang) {
        List<String> result = new ArrayList<String>();
        for (LocalizedText text : fulltextFacade.getFulltexts(element, lang)) {
            result.add(text.getText());
        }
        return result;
    }

    public void setFulltextFacade(FulltextFacade fulltextFacade) {
        this.fulltextFacade = fulltextFacade;
    }
}
