package pl.edu.sybeto.yadda.process.model;

import java.util.Set;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;

/**
 * An element payload placed in one language and one category (the partition of the similarity
 * index it belongs to). It may carry the working copy of the element.
 */
public class EnrichedCategorizedYElement extends EnrichedPayload<YElement> {

    private final String language;

    private final String category;

    private YElement workingCopyObject;

    public EnrichedCategorizedYElement(String id, YElement object, Set<String> collections, Set<String> licenses,
            String language, String category) {
        super(id, object, collections, licenses);
        this.language = language;
        this.category = category;
    }

    private EnrichedCategorizedYElement(String id) {
        super(id, null, null, null, true);
        this.language = null;
        this.category = null;
    }

    /**
     * A payload of a deleted element: no element, collections, licenses, language or category.
     */
    public static EnrichedCategorizedYElement newDeletedEnrichedCategorizedYElement(String id) {
        return new EnrichedCategorizedYElement(id);
    }

    public String getLanguage() {
        return language;
    }

    public String getCategory() {
        return category;
    }

    /**
     * @return the working copy of the element, or null
     */
    public YElement getWorkingCopyObject() {
        return workingCopyObject;
    }

    public void setWorkingCopyObject(YElement workingCopyObject) {
        this.workingCopyObject = workingCopyObject;
    }
}
