package pl.edu.sybeto.yadda.process.common.bwmeta.source.cache;

import pl.edu.sybeto.yadda.client.model.Ancestors;

/**
 * Gives the ancestors of catalog elements, keeping what it has built for later requests.
 */
public interface AncestorCache {

    /**
     * @return the ancestors of the element, or null when the id is not an element's or the
     *         element is not found
     */
    Ancestors getAncestors(String id);

    /**
     * Forgets everything kept so far.
     */
    void clear();
}
