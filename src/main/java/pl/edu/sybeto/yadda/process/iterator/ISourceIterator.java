package pl.edu.sybeto.yadda.process.iterator;

import java.util.Iterator;

/**
 * The source of the items a process run works on.
 *
 * @param <T> type of the items
 */
public interface ISourceIterator<T> extends Iterator<T> {

    /**
     * @return the expected number of items
     */
    int getEstimatedSize();
}
