// Stand-in for the process manager server (ProcessFacade): runs named flows in memory, each start in its own thread.
package pl.edu.sybeto.yadda.stubs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.iterator.ISourceIterator;
import pl.edu.sybeto.yadda.process.iterator.ISourceIteratorBuilder;
import pl.edu.sybeto.yadda.process.node.ICollectionWriterNode;
import pl.edu.sybeto.yadda.process.node.IInitializableFinalizableNode;
import pl.edu.sybeto.yadda.process.node.IProcessingNode;
import pl.edu.sybeto.yadda.process.node.IWriterNode;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.process.ProcessFacade;
import pl.edu.sybeto.yadda.service3.process.protocol.ListProcessesEntry;
import pl.edu.sybeto.yadda.service3.process.stats.BasicProcessStats;
import pl.edu.sybeto.yadda.service3.process.stats.StatusType;

/**
 * Runs named flows. A run builds its source with a ProcessContext holding the given aux parameter map itself (not a
 * copy), passes every item through the processing nodes in order (a null result drops the item) and hands the results
 * to the writers in batches of {@value #BATCH_SIZE}: an ICollectionWriterNode gets the batch, any other IWriterNode
 * each item. Nodes that are IInitializableFinalizableNode are initialized before the source is built and finalized
 * after the run. A run ends FINISHED, or INTERRUPTED when interrupted (checked between items) or on an error.
 */
public class InMemoryProcessManager implements ProcessFacade {

    private static final Logger log = LoggerFactory.getLogger(InMemoryProcessManager.class);

    static final int BATCH_SIZE = 100;

    /** A process definition: source builder, processing nodes and writer nodes. */
    public static class Flow {
        private ISourceIteratorBuilder<?> source;
        private List<IProcessingNode<?, ?>> processingNodes = new ArrayList<IProcessingNode<?, ?>>();
        private List<IWriterNode<?>> writerNodes = new ArrayList<IWriterNode<?>>();

        public void setSource(ISourceIteratorBuilder<?> source) {
            this.source = source;
        }

        public void setProcessingNodes(List<IProcessingNode<?, ?>> processingNodes) {
            this.processingNodes = processingNodes;
        }

        public void setWriterNodes(List<IWriterNode<?>> writerNodes) {
            this.writerNodes = writerNodes;
        }
    }

    private Map<String, Flow> flows = new HashMap<String, Flow>();

    private final Map<String, Run> runs = new LinkedHashMap<String, Run>();

    private final AtomicInteger nextId = new AtomicInteger();

    public void setFlows(Map<String, Flow> flows) {
        this.flows = flows;
    }

    @Override
    public String start(String processName, Map<String, Serializable> auxParams) throws ServiceException {
        Flow flow = flows.get(processName);
        if (flow == null) {
            throw new ServiceException("No process named " + processName);
        }
        String id = processName + "-" + nextId.incrementAndGet();
        Run run = new Run(flow, new ProcessContext(id, processName, auxParams));
        synchronized (runs) {
            runs.put(id, run);
        }
        new Thread(run, "process " + id).start();
        return id;
    }

    @Override
    public BasicProcessStats getBasicStats(String processId) throws ServiceException {
        Run run = get(processId);
        return new BasicProcessStats(run.status, new int[] { run.processed.get() });
    }

    @Override
    public void interrupt(String processId) throws ServiceException {
        get(processId).interrupted = true;
    }

    @Override
    public List<ListProcessesEntry> listRunningProcesses() throws ServiceException {
        List<ListProcessesEntry> result = new ArrayList<ListProcessesEntry>();
        synchronized (runs) {
            for (Run run : runs.values()) {
                result.add(new ListProcessesEntry(run.ctx.getProcessId(), run.ctx.getProcessName(), run.status));
            }
        }
        return result;
    }

    private Run get(String processId) throws ServiceException {
        synchronized (runs) {
            Run run = runs.get(processId);
            if (run == null) {
                throw new ServiceException("No process with id " + processId);
            }
            return run;
        }
    }

    private static class Run implements Runnable {
        final Flow flow;
        final ProcessContext ctx;
        final AtomicInteger processed = new AtomicInteger();
        volatile StatusType status = StatusType.RUNNING;
        volatile boolean interrupted;

        Run(Flow flow, ProcessContext ctx) {
            this.flow = flow;
            this.ctx = ctx;
        }

        @Override
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public void run() {
            List<Object> nodes = new ArrayList<Object>();
            nodes.add(flow.source);
            nodes.addAll(flow.processingNodes);
            nodes.addAll(flow.writerNodes);
            List<IInitializableFinalizableNode> initialized = new ArrayList<IInitializableFinalizableNode>();
            boolean ok = false;
            try {
                for (Object node : nodes) {
                    if (node instanceof IInitializableFinalizableNode) {
                        ((IInitializableFinalizableNode) node).initialize(ctx);
                        initialized.add((IInitializableFinalizableNode) node);
                    }
                }
                ISourceIterator<?> source = flow.source.build(ctx);
                List<Object> batch = new ArrayList<Object>();
                while (!interrupted && source.hasNext()) {
                    Object item = source.next();
                    for (IProcessingNode node : flow.processingNodes) {
                        if (item == null) {
                            break;
                        }
                        item = node.process(item, ctx);
                    }
                    if (item != null) {
                        batch.add(item);
                    }
                    processed.incrementAndGet();
                    if (batch.size() >= BATCH_SIZE) {
                        write(batch);
                    }
                }
                if (!interrupted) {
                    write(batch);
                    ok = true;
                }
            } catch (Exception e) {
                log.error("Process " + ctx.getProcessId() + " failed", e);
            } finally {
                for (IInitializableFinalizableNode node : initialized) {
                    try {
                        node.finalize(ctx);
                    } catch (Exception e) {
                        log.error("Finalizing a node of process " + ctx.getProcessId() + " failed", e);
                        ok = false;
                    }
                }
                status = ok && !interrupted ? StatusType.FINISHED : StatusType.INTERRUPTED;
            }
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        private void write(List<Object> batch) throws Exception {
            if (batch.isEmpty()) {
                return;
            }
            for (IWriterNode writer : flow.writerNodes) {
                if (writer instanceof ICollectionWriterNode) {
                    writer.store((Collection) new ArrayList<Object>(batch), ctx);
                } else {
                    for (Object item : batch) {
                        writer.store(item, ctx);
                    }
                }
            }
            batch.clear();
        }
    }
}
