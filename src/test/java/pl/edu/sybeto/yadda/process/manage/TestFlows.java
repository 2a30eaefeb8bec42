/*
 * Builds in-memory flows for runner tests and waits for their effects. flow wraps a callback that
 * computes the source items from the process context only when the runner builds the source, and
 * attaches the given writer nodes. await polls a condition until it holds or the wait budget runs
 * out, then asserts it, so a timeout fails the test.
 */
package pl.edu.sybeto.yadda.process.manage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.iterator.IIdExtractor;
import pl.edu.sybeto.yadda.process.iterator.ISourceIterator;
import pl.edu.sybeto.yadda.process.iterator.ISourceIteratorBuilder;
import pl.edu.sybeto.yadda.process.node.ICollectionWriterNode;
import pl.edu.sybeto.yadda.stubs.InMemoryProcessManager.Flow;

/** Small flows for the runner tests: a source computing its items from the context, and a polling wait. */
class TestFlows {

    /**
     * Computes the items a flow's source yields. It is called once per build with that build's
     * context, so separate runs can see different items.
     */
    interface Items {
        List<?> of(ProcessContext ctx) throws Exception;
    }

    /**
     * A condition polled by await. Any exception it throws propagates out of await and fails the
     * test.
     */
    interface Cond {
        boolean ok() throws Exception;
    }

    @SafeVarargs
    static Flow flow(Items items, ICollectionWriterNode<Object>... writers) {
        Flow flow = new Flow();
        flow.setSource(new ISourceIteratorBuilder<Object>() {
            public ISourceIterator<Object> build(ProcessContext ctx) throws Exception {
                // The items are fetched here, inside build, not when the flow is created, so the
                // list reflects the state at the moment the source is built.
                Iterator<?> it = items.of(ctx).iterator();
                return new ISourceIterator<Object>() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Object next() {
                        return it.next();
                    }

                    // Size estimation is not supported, so any caller asking for it gets an
                    // exception.
                    public int getEstimatedSize() {
                        throw new UnsupportedOperationException();
                    }
                };
            }

            public IIdExtractor<Object> getIdExtractor() {
                // Each item's id is its string form, so two items with equal toString values share
                // an id.
                return String::valueOf;
            }
        });
        // Copies the varargs into a mutable list; with no writers the flow gets an empty list.
        flow.setWriterNodes(new ArrayList<>(Arrays.asList(writers)));
        return flow;
    }

    static void await(Cond cond) throws Exception {
        // At most 500 tries 10 ms apart, roughly five seconds. The condition is checked before
        // each sleep, so a condition that already holds returns at once.
        for (int i = 0; i < 500 && !cond.ok(); i++) {
            Thread.sleep(10);
        }
        // Evaluates the condition once more, so running out of tries fails the test instead of
        // returning silently.
        assertTrue(cond.ok());
    }
}
