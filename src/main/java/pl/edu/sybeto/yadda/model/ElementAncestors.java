package pl.edu.sybeto.yadda.model;

import pl.edu.sybeto.yadda.client.model.Ancestors;

/**
 * An element, its working copy and the ancestors stored for it.
 *
 * @param <T> type of the element
 */
public class ElementAncestors<T> {

    private final T element;

    private final T workingCopyElement;

    private final Ancestors ancestors;

    public ElementAncestors(T element, T workingCopyElement, Ancestors ancestors) {
        this.element = element;
        this.workingCopyElement = workingCopyElement;
        this.ancestors = ancestors;
    }

    /**
     * @return the published element, or null when only a working copy exists
     */
    public T getElement() {
        return element;
    }

    /**
     * @return the working (not yet published) copy of the element, or null
     */
    public T getWorkingCopyElement() {
        return workingCopyElement;
    }

    /**
     * @return ancestors stored for the element at its last processing, or null
     */
    public Ancestors getAncestors() {
        return ancestors;
    }
}
