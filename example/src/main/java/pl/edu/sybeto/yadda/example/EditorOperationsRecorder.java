package pl.edu.sybeto.yadda.example;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.node.ICollectionWriterNode;
import pl.edu.sybeto.yadda.service2.editor.EditorOperation;

/**
 * The example's writer of editor operations: where a deployment hands the operations that the
 * licence node put on the payloads to the editor, the example keeps them to print them.
 */
public class EditorOperationsRecorder implements ICollectionWriterNode<EnrichedPayload<Object>> {

    private final List<EditorOperation> operations = new ArrayList<EditorOperation>();

    @Override
    public synchronized void store(Collection<EnrichedPayload<Object>> data, ProcessContext ctx) {
        for (EnrichedPayload<Object> payload : data) {
            operations.addAll(payload.getEditorOperations());
        }
    }

    public synchronized List<EditorOperation> getOperations() {
        return new ArrayList<EditorOperation>(operations);
    }
}
