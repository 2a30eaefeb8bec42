package pl.edu.sybeto.yadda.model;

import pl.edu.sybeto.yadda.client.model.Ancestors;

/**
 * An element with everything the catalog keeps beside it: its stored ancestors and its security
 * entry.
 *
 * @param <T> type of the element
 */
public class ElementComplete<T> {

    private final T element;

    private final Ancestors ancestors;

    private final Object securityEntry;

    public ElementComplete(T element, Ancestors ancestors, Object securityEntry) {
        this.element = element;
        this.ancestors = ancestors;
        this.securityEntry = securityEntry;
    }

    public T getElement() {
        return element;
    }

    /**
     * @return ancestors stored for the element, or null when none were stored
     */
    public Ancestors getAncestors() {
        return ancestors;
    }

    /**
     * @return the access-control data of the element, or null
     */
    public Object getSecurityEntry() {
        return securityEntry;
    }
}
