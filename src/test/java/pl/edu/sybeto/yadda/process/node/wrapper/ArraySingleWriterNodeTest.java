/*
 * Checks that ArraySingleWriterNode passes each array element in order to a nested single-element
 * writer, together with the same context. It also checks that initialize and finalize reach the
 * nested node only when it implements IInitializableFinalizableNode. Both nodes write into one
 * shared log, which is asserted once at the end.
 */
package pl.edu.sybeto.yadda.process.node.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.node.IInitializableFinalizableNode;
import pl.edu.sybeto.yadda.process.node.IWriterNode;

class ArraySingleWriterNodeTest {

    @Test
    void storesElementsInOrderAndForwardsLifecycleOnlyToLifecycleNodes() throws Exception {
        List<Object> log = new ArrayList<>();
        ProcessContext ctx = new ProcessContext("p", "n", new HashMap<>());
        // Logs each call with whether it received the very same context instance, for example
        // "btrue".
        class Nested implements IWriterNode<String>, IInitializableFinalizableNode {
            public void store(String data, ProcessContext c) {
                log.add(data + (c == ctx));
            }

            public void initialize(ProcessContext c) {
                log.add("init" + (c == ctx));
            }

            public void finalize(ProcessContext c) {
                log.add("fin" + (c == ctx));
            }
        }
        ArraySingleWriterNode<String> node = new ArraySingleWriterNode<>(new Nested());
        node.initialize(ctx);
        node.store(new String[] { "b", "a" }, ctx);
        // An empty array is expected to log nothing.
        node.store(new String[0], ctx);
        node.finalize(ctx);
        // A plain lambda writer has no lifecycle methods, so only its store call shows up, as
        // "plain x".
        IWriterNode<String> plain = (data, c) -> log.add("plain " + data);
        ArraySingleWriterNode<String> plainNode = new ArraySingleWriterNode<>(plain);
        plainNode.initialize(ctx);
        plainNode.store(new String[] { "x" }, ctx);
        plainNode.finalize(ctx);
        assertEquals(List.of("inittrue", "btrue", "atrue", "fintrue", "plain x"), log);
    }
}
