package pl.edu.sybeto.yadda.process.node;

import java.util.Collection;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;

/**
 * A writer node that stores items in batches.
 *
 * @param <T> type of one item
 */
public interface ICollectionWriterNode<T> extends IWriterNode<Collection<T>> {

    @Override
    void store(Collection<T> data, ProcessContext ctx) throws Exception;
}
