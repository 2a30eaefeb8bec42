package pl.edu.sybeto.yadda.process.iterator;

/**
 * Tells the id of a source item (used to name items in process statistics and errors).
 *
 * @param <T> type of the items
 */
public interface IIdExtractor<T> {

    String getId(T item);
}
