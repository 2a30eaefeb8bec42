package pl.edu.sybeto.yadda.process.node;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;

/**
 * A process step turning each input item into an output item.
 *
 * @param <I> input type
 * @param <O> output type
 */
public interface IProcessingNode<I, O> {

    O process(I input, ProcessContext ctx) throws Exception;
}
