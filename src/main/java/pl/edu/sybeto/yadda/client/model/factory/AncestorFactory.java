package pl.edu.sybeto.yadda.client.model.factory;

import java.util.Date;

import pl.edu.sybeto.yadda.client.model.Ancestor;

/**
 * Makes the {@link Ancestor} entry of an element.
 *
 * @param <T> type of the element
 */
public interface AncestorFactory<T> {

    /**
     * @param element the element
     * @param timestamp time of the element's last change
     * @param level ext id of the element's level in the hierarchy the entry is made for
     */
    Ancestor createAncestor(T element, Date timestamp, String level);
}
