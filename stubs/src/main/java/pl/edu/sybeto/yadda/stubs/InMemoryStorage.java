// Stands in for the storage server (IStorageFacade2): save operations written into an InMemoryArchive.
package pl.edu.sybeto.yadda.stubs;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service2.storage.operation.StorageOperation;
import pl.edu.sybeto.yadda.service3.ArchiveObjectFacade;
import pl.edu.sybeto.yadda.service3.storage.IStorageFacade2;

/**
 * Builds save operations; {@link #apply(StorageOperation)} executes one on the archive: the
 * object's tags are added to the stored ones, the listed tags removed, the content replaced
 * when the operation carries one.
 */
public class InMemoryStorage implements IStorageFacade2 {

    private InMemoryArchive archive;

    public void setArchive(InMemoryArchive archive) {
        this.archive = archive;
    }

    @Override
    public StorageOperation buildSaveOperation(String path, ArchiveObjectFacade object, byte[] content,
            String[] tagsToRemove) {
        return new SaveOperation(path, object.getTags(), content, tagsToRemove);
    }

    /** Executes a save operation built by this storage. */
    public void apply(StorageOperation operation) throws ServiceException {
        SaveOperation save = (SaveOperation) operation;
        String[] stored = archive.getTags(save.path);
        if (stored == null) {
            throw new ServiceException("No archive object at " + save.path);
        }
        Set<String> tags = new LinkedHashSet<String>(Arrays.asList(stored));
        if (save.tagsToRemove != null) {
            tags.removeAll(Arrays.asList(save.tagsToRemove));
        }
        if (save.tagsToAdd != null) {
            tags.addAll(Arrays.asList(save.tagsToAdd));
        }
        String[] result = tags.toArray(new String[tags.size()]);
        if (save.content != null) {
            archive.put(save.path, save.content, result);
        } else {
            archive.setTags(save.path, result);
        }
    }

    /** A save of the tags (and content) of the archive object at a path. */
    public static class SaveOperation implements StorageOperation {

        private final String path;

        private final String[] tagsToAdd;

        private final byte[] content;

        private final String[] tagsToRemove;

        SaveOperation(String path, String[] tagsToAdd, byte[] content, String[] tagsToRemove) {
            this.path = path;
            this.tagsToAdd = tagsToAdd == null ? null : tagsToAdd.clone();
            this.content = content == null ? null : content.clone();
            this.tagsToRemove = tagsToRemove == null ? null : tagsToRemove.clone();
        }

        public String getPath() {
            return path;
        }

        @Override
        public String toString() {
            return "Save[" + path + ", add " + Arrays.toString(tagsToAdd) + ", remove "
                    + Arrays.toString(tagsToRemove) + "]";
        }
    }
}
