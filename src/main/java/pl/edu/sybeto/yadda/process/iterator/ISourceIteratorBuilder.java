package pl.edu.sybeto.yadda.process.iterator;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;

/**
 * Creates the source iterator of a process run.
 *
 * @param <T> type of the items
 */
public interface ISourceIteratorBuilder<T> {

    ISourceIterator<T> build(ProcessContext ctx) throws Exception;

    IIdExtractor<T> getIdExtractor();
}
