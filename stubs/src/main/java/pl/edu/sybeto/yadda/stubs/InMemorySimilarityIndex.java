// Stand-in for the similarity index server (ISimilarityIndexFacade): in-memory partitions per language and category.
package pl.edu.sybeto.yadda.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.service2.session.ISessionFacade;
import pl.edu.sybeto.yadda.service2.similarity.ISimilarityIndexFacade;
import pl.edu.sybeto.yadda.service2.similarity.SimilarityDocument;

/**
 * Documents kept per language/category partition, by id. Sessions stage additions and deletions
 * (a null list is a no-op); commit applies the deletions, then the additions; rollback drops them.
 * A session from {@link #connect()} deletes from every partition and adds to each document's own
 * partition; one from {@link #connect(String, String)} works on that partition.
 */
public class InMemorySimilarityIndex implements ISimilarityIndexFacade {

    private final Map<String, Map<String, SimilarityDocument>> partitions = new LinkedHashMap<String, Map<String, SimilarityDocument>>();

    @Override
    public ISessionFacade<SimilarityDocument> connect() {
        return new Session(null, null);
    }

    @Override
    public ISessionFacade<SimilarityDocument> connect(String language, String category) {
        return new Session(language, category);
    }

    @Override
    public synchronized void dropAllDocuments() {
        partitions.clear();
    }

    /**
     * @return the documents of the partition in the order first added (empty when there are none)
     */
    public synchronized List<SimilarityDocument> getDocuments(String language, String category) {
        Map<String, SimilarityDocument> partition = partitions.get(key(language, category));
        return partition == null ? new ArrayList<SimilarityDocument>() : new ArrayList<SimilarityDocument>(partition.values());
    }

    private static String key(String language, String category) {
        return language + "\u0000" + category;
    }

    private synchronized void apply(String language, String category, List<String> deletes, List<SimilarityDocument> adds) {
        for (String id : deletes) {
            if (language == null && category == null) {
                for (Map<String, SimilarityDocument> partition : partitions.values()) {
                    partition.remove(id);
                }
            } else {
                Map<String, SimilarityDocument> partition = partitions.get(key(language, category));
                if (partition != null) {
                    partition.remove(id);
                }
            }
        }
        for (SimilarityDocument doc : adds) {
            String k = language == null && category == null ? key(doc.getLanguage(), doc.getCategory()) : key(language, category);
            Map<String, SimilarityDocument> partition = partitions.get(k);
            if (partition == null) {
                partition = new LinkedHashMap<String, SimilarityDocument>();
                partitions.put(k, partition);
            }
            partition.put(doc.getId(), doc);
        }
    }

    private class Session implements ISessionFacade<SimilarityDocument> {

        private final String language;

        private final String category;

        private final List<SimilarityDocument> adds = new ArrayList<SimilarityDocument>();

        private final List<String> deletes = new ArrayList<String>();

        Session(String language, String category) {
            this.language = language;
            this.category = category;
        }

        @Override
        public void add(List<SimilarityDocument> documents) {
            if (documents != null) {
                adds.addAll(documents);
            }
        }

        @Override
        public void delete(List<String> ids) {
            if (ids != null) {
                deletes.addAll(ids);
            }
        }

        @Override
        public void commit() {
            apply(language, category, deletes, adds);
            deletes.clear();
            adds.clear();
        }

        @Override
        public void rollback() {
            deletes.clear();
            adds.clear();
        }
    }
}
