/*
 * Collects editor operations and storage operations in two ordered lists that make up one batch.
 * Editor operations enter through putEditorOperation: a new TagOperation is folded into the last
 * queued entry when both are TagOperations on equal objects, and their add and remove tag arrays
 * are concatenated; any other operation is appended. Storage operations are always appended, with
 * no merging. The getters return the live lists, so reading code sees, and can change, the
 * holder's own state.
 */
package pl.edu.sybeto.yadda.process.common.license.holder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pl.edu.sybeto.yadda.service2.editor.EditorOperation;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;
import pl.edu.sybeto.yadda.service2.storage.operation.StorageOperation;

public class YComplexEditorStorageBatchHolder implements IDataHolder {
	
	private List<EditorOperation> editorBatch;
	private List<StorageOperation> storageBatch;
	
	public YComplexEditorStorageBatchHolder() {
		this(new ArrayList<EditorOperation>(), new ArrayList<StorageOperation>());
	}
	
	public YComplexEditorStorageBatchHolder(List<EditorOperation> editorBatch, List<StorageOperation> storageBatch) {
		this.editorBatch = editorBatch;
		this.storageBatch = storageBatch;
	}
	
	public List<EditorOperation> getEditorBatchToRead() {
		return editorBatch;
	}
	
	public void putEditorOperation(EditorOperation op) {
		if (!editorBatch.isEmpty()) {
			// Only the last entry is compared, so tag operations on the same object stay separate
			// if another operation sits between them. For example, [Tag(A), Tag(B)] plus Tag(A)
			// gives three entries.
			if (shouldBeMerged(editorBatch.get(editorBatch.size()-1), op)) {
				editorBatch.set(editorBatch.size()-1, mergeEditorOperation(editorBatch.get(editorBatch.size()-1), op));
			} else {
				editorBatch.add(op);
			}
		} else {
			editorBatch.add(op);
		}
	}
	
	protected boolean shouldBeMerged(EditorOperation sourceOp, EditorOperation newOp) {
		if (sourceOp instanceof TagOperation && newOp instanceof TagOperation) {
			return ((TagOperation)sourceOp).getObject().equals(((TagOperation)newOp).getObject());
		} else {
			return false;
		}
	}
	
	protected EditorOperation mergeEditorOperation(EditorOperation sourceOp, EditorOperation newOp) {
		if (sourceOp instanceof TagOperation && newOp instanceof TagOperation) {
			return mergeTagOperation((TagOperation)sourceOp, (TagOperation)newOp);
		} else {
			throw new RuntimeException("only two TagOperation objects can be merged!");
		}
	}
	
	protected TagOperation mergeTagOperation(TagOperation sourceOp, TagOperation newOp) {
		return new TagOperation(sourceOp.getObject(),
				mergeTags(sourceOp.getTagsToAdd(), newOp.getTagsToAdd()),
				mergeTags(sourceOp.getTagsToRemove(), newOp.getTagsToRemove()) );
	}
	
	/**
	 * If one array is null, the other array itself is returned; if both are null, the result is
	 * null. Duplicates are kept: ["x"] merged with ["x","y"] gives ["x","x","y"].
	 */
	protected String[] mergeTags(String[] tags1, String[] tags2) {
		if (tags1 == null) {
			return tags2;
		}
		if (tags2 == null) {
			return tags1;
		}
		String[] result = new String[(tags1.length+tags2.length)];
		for (int i=0; i<tags1.length; i++) {
			result[i] = tags1[i];
		}
		for (int i=0; i<tags2.length; i++) {
			result[tags1.length+i] = tags2[i];
		}
		return result;
	}
	
	public List<StorageOperation> getStorageBatchToRead() {
		return storageBatch;
	}
	
	public void putStorageOperation(StorageOperation op) {
		storageBatch.add(op);
	}
	
	public void putAllStorageOperation(Collection<StorageOperation> ops) {
		storageBatch.addAll(ops);
	}
	
}
