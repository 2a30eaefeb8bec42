package pl.edu.sybeto.yadda.process.node;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;

/**
 * A node told when a process run starts and when it ends.
 */
public interface IInitializableFinalizableNode {

    /**
     * Called once before the first item of a run.
     */
    void initialize(ProcessContext ctx) throws Exception;

    /**
     * Called once after the last item of a run.
     */
    void finalize(ProcessContext ctx) throws Exception;
}
