/*
 * Checks that YComplexEditorStorageBatchHolder merges a tag operation into the one before it only
 * when both are on the same object and follow each other.
 */
package pl.edu.sybeto.yadda.process.common.license.holder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.editor.EditorOperation;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;

class YComplexEditorStorageBatchHolderTest {

    static TagOperation tag(String id, String[] add, String[] remove) {
        return new TagOperation(new YaddaObjectID(id), add, remove);
    }

    @Test
    void mergesOnlyConsecutiveTagOperationsOnOneObject() {
        YComplexEditorStorageBatchHolder holder = new YComplexEditorStorageBatchHolder();
        holder.putEditorOperation(tag("e", new String[] {"a"}, null));
        holder.putEditorOperation(tag("e", new String[] {"b"}, new String[] {"r"}));
        // The operation on f, with null add and remove arrays, ends the run on e, so the next e
        // operation stays separate.
        holder.putEditorOperation(tag("f", null, null));
        holder.putEditorOperation(tag("e", new String[] {"c"}, null));
        List<EditorOperation> ops = holder.getEditorBatchToRead();
        assertEquals(3, ops.size());
        TagOperation merged = (TagOperation) ops.get(0);
        assertArrayEquals(new String[] {"a", "b"}, merged.getTagsToAdd());
        // The merge joins the adds in order and takes removals from both; the first operation's
        // null remove array counts as none.
        assertArrayEquals(new String[] {"r"}, merged.getTagsToRemove());
        assertEquals("f", ((TagOperation) ops.get(1)).getObject().getId());
        assertEquals("e", ((TagOperation) ops.get(2)).getObject().getId());
    }
}
