// Stands in for the storage server (IStorageFacade2): builds the save operations that the engine's writer executes.
package pl.edu.sybeto.yadda.stubs;

import java.util.Arrays;

import pl.edu.sybeto.yadda.service2.storage.operation.StorageOperation;
import pl.edu.sybeto.yadda.service3.ArchiveObjectFacade;
import pl.edu.sybeto.yadda.service3.storage.IStorageFacade2;

/**
 * Builds save operations of the object's tags to add and the tags to remove (the licence node
 * keeps the stored content).
 */
public class InMemoryStorage implements IStorageFacade2 {

    @Override
    public StorageOperation buildSaveOperation(String path, ArchiveObjectFacade object, byte[] content,
            String[] tagsToRemove) {
        return new SaveOperation(path, object.getTags(), tagsToRemove);
    }

    /** A save of the tags of the archive object at a path. */
    public static class SaveOperation implements StorageOperation {

        private final String path;

        private final String[] tagsToAdd;

        private final String[] tagsToRemove;

        SaveOperation(String path, String[] tagsToAdd, String[] tagsToRemove) {
            this.path = path;
            this.tagsToAdd = tagsToAdd == null ? null : tagsToAdd.clone();
            this.tagsToRemove = tagsToRemove == null ? null : tagsToRemove.clone();
        }

        @Override
        public String toString() {
            return "Save[" + path + ", add " + Arrays.toString(tagsToAdd) + ", remove "
                    + Arrays.toString(tagsToRemove) + "]";
        }
    }
}
