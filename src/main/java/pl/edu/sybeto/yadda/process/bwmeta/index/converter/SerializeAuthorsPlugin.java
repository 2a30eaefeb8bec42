package pl.edu.sybeto.yadda.process.bwmeta.index.converter;

import pl.edu.sybeto.yadda.search.model.SElement;
import pl.edu.sybeto.yadda.search.model.SElementContributor;
import pl.edu.sybeto.yadda.search.model.SIndexedAttribute;
import pl.edu.sybeto.yadda.search.model.SModelUtils;

/**
 * Adds the element's persons in their one-line serialized form as indexed attributes, one per
 * person in the element's order, so that a search hit can list its authors as they are.
 */
public class SerializeAuthorsPlugin implements SElementPlugin {

    private static final String AUTHOR_KEY = "author";

    @Override
    public void process(SElement element) {
        for (SElementContributor person : element.getPersons()) {
            element.addInfo(new SIndexedAttribute(AUTHOR_KEY, SModelUtils.serializeElementContributor(person)));
        }
    }
}
