// Stands in for the archive server (IArchiveFacade2): objects kept in memory by archive path.
package pl.edu.sybeto.yadda.stubs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.catalog.CountingIterator;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.ArchiveObject2Meta;
import pl.edu.sybeto.yadda.service3.ArchiveObjectPath;
import pl.edu.sybeto.yadda.service3.archive.IArchiveFacade2;

/**
 * Archive objects by path, each with its content bytes and tags. "yadda:/a/b" and "/a/b" name
 * the same object; an object's id is its path.
 */
public class InMemoryArchive implements IArchiveFacade2 {

    private final Map<String, byte[]> contents = new TreeMap<String, byte[]>();

    private final Map<String, String[]> tags = new TreeMap<String, String[]>();

    /** Stores (or replaces) the object at the path. */
    public synchronized void put(String path, byte[] content, String... objectTags) {
        String key = normalize(path);
        contents.put(key, content);
        tags.put(key, objectTags == null ? new String[0] : objectTags.clone());
    }

    @Override
    public synchronized CountingIterator<ArchiveObject2Meta> queryObjects(String path, boolean withTags) {
        String key = normalize(path);
        String prefix = key.endsWith("/") ? key : key + "/";
        List<ArchiveObject2Meta> found = new ArrayList<ArchiveObject2Meta>();
        for (Map.Entry<String, String[]> entry : tags.entrySet()) {
            String objectPath = entry.getKey();
            if (objectPath.equals(key) || objectPath.startsWith(prefix)) {
                found.add(new ArchiveObject2Meta(new YaddaObjectID(objectPath), objectPath,
                        withTags ? entry.getValue().clone() : null));
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        final Iterator<ArchiveObject2Meta> it = found.iterator();
        return new CountingIterator<ArchiveObject2Meta>() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public ArchiveObject2Meta next() {
                return it.next();
            }
        };
    }

    @Override
    public synchronized byte[] getContent(String path) throws ServiceException {
        String key = normalize(path);
        if (!contents.containsKey(key)) {
            throw new ServiceException("No archive object at " + path);
        }
        byte[] content = contents.get(key);
        return content == null ? null : content.clone();
    }

    private static String normalize(String path) {
        if (path == null || !ArchiveObjectPath.isValid(path)) {
            throw new IllegalArgumentException("Not an archive path: " + path);
        }
        String result = path.startsWith(ArchiveObjectPath.ARCHIVE_SCHEME)
                ? path.substring(ArchiveObjectPath.ARCHIVE_SCHEME.length()) : path;
        return result.startsWith("/") ? result : "/" + result;
    }
}
