package pl.edu.sybeto.yadda.process.bwmeta.index;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tells the search indexes an object goes to, from a configured map of collection to index name.
 * A live object goes to the indexes of its collections; a deleted one (whose collections are no
 * longer known) is removed from every configured index.
 */
public class ProcessIndexResolver {

    private static final Logger log = LoggerFactory.getLogger(ProcessIndexResolver.class);

    private Map<String, String> collectionIndexes;

    /**
     * @return index names, each once, in the order of the collections; empty when no collection
     *         has an index
     */
    public List<String> resolveIndexes(Set<String> collections, boolean deleted, String id) {
        Set<String> result = new LinkedHashSet<String>();
        if (deleted) {
            result.addAll(collectionIndexes.values());
        } else if (collections != null) {
            for (String collection : collections) {
                String index = collectionIndexes.get(collection);
                if (index != null) {
                    result.add(index);
                } else {
                    log.debug("No index for collection {} of object {}", collection, id);
                }
            }
        }
        return new ArrayList<String>(result);
    }

    /**
     * @param collectionIndexes collection name to the name of its index
     */
    public void setCollectionIndexes(Map<String, String> collectionIndexes) {
        this.collectionIndexes = collectionIndexes;
    }
}
