/*
 * Adapts a writer of single items to arrays: each element is passed, in array order, to one nested
 * writer with the same context, and lifecycle calls reach that writer only if it supports them.
 */
package pl.edu.sybeto.yadda.process.node.wrapper;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.node.IInitializableFinalizableNode;
import pl.edu.sybeto.yadda.process.node.IWriterNode;

/**
 * Writer wrapper that for every array of <I> data invokes nested <code>IWriterNode</code>
 * on each element of the array.
 * 
 */
public class ArraySingleWriterNode<I> implements IWriterNode<I[]>, IInitializableFinalizableNode {

    final private IWriterNode<I> nestedWriterNode;

    public ArraySingleWriterNode(IWriterNode<I> nestedWriterNode) {
        this.nestedWriterNode = nestedWriterNode;
    }

    @Override
    public void store(I[] data, ProcessContext ctx) throws Exception {
        // An empty array stores nothing; a null array throws NullPointerException, and an
        // exception on one element skips the remaining ones.
        for (I innerData : data) {
            nestedWriterNode.store(innerData, ctx);
        }
    }

    @Override
    public void initialize(ProcessContext ctx) throws Exception {
        // A nested writer without lifecycle support is skipped, not treated as an error.
        if (nestedWriterNode instanceof IInitializableFinalizableNode) {
            ((IInitializableFinalizableNode) nestedWriterNode).initialize(ctx);            
        }
    }

    @Override
    public void finalize(ProcessContext ctx) throws Exception {
        if (nestedWriterNode instanceof IInitializableFinalizableNode) {
            ((IInitializableFinalizableNode) nestedWriterNode).finalize(ctx);            
        }
    }

}
