package pl.edu.sybeto.yadda.process.node;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;

/**
 * The last step of a process: stores the data it is given.
 *
 * @param <T> type of the stored data
 */
public interface IWriterNode<T> {

    void store(T data, ProcessContext ctx) throws Exception;
}
