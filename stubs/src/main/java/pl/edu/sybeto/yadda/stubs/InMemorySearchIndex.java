// Stands in for the search index server (IIndexManagerFacade and its ISessionFacade sessions): documents kept in memory per index.
package pl.edu.sybeto.yadda.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.service.search.indexing.IndexDocument;
import pl.edu.sybeto.yadda.service2.index.IIndexManagerFacade;
import pl.edu.sybeto.yadda.service2.session.ISessionFacade;

/**
 * Search indexes by name, each a map of document id to document. A session stages additions and
 * deletions; commit applies the deletions, then the additions (a document replaces the one of the
 * same id); rollback drops them. Null lists are no-ops.
 */
public class InMemorySearchIndex implements IIndexManagerFacade {

    private final Map<String, Map<String, IndexDocument>> indexes = new HashMap<String, Map<String, IndexDocument>>();

    @Override
    public ISessionFacade<IndexDocument> connect(String indexName) {
        return new Session(indexName);
    }

    /** @return a copy of the documents of the index by id, in the order they were added; empty for an unknown index */
    public synchronized Map<String, IndexDocument> getDocuments(String indexName) {
        Map<String, IndexDocument> documents = indexes.get(indexName);
        return documents == null ? new LinkedHashMap<String, IndexDocument>()
                : new LinkedHashMap<String, IndexDocument>(documents);
    }

    private synchronized void apply(String indexName, List<String> deleted, List<IndexDocument> added) {
        Map<String, IndexDocument> documents = indexes.get(indexName);
        if (documents == null) {
            documents = new LinkedHashMap<String, IndexDocument>();
            indexes.put(indexName, documents);
        }
        for (String id : deleted) {
            documents.remove(id);
        }
        for (IndexDocument document : added) {
            documents.put(document.getId(), document);
        }
    }

    /** A session on one index. */
    private class Session implements ISessionFacade<IndexDocument> {

        private final String indexName;

        private final List<String> deleted = new ArrayList<String>();

        private final List<IndexDocument> added = new ArrayList<IndexDocument>();

        Session(String indexName) {
            this.indexName = indexName;
        }

        @Override
        public void add(List<IndexDocument> documents) {
            if (documents != null) {
                added.addAll(documents);
            }
        }

        @Override
        public void delete(List<String> ids) {
            if (ids != null) {
                deleted.addAll(ids);
            }
        }

        @Override
        public void commit() {
            apply(indexName, deleted, added);
            rollback();
        }

        @Override
        public void rollback() {
            deleted.clear();
            added.clear();
        }
    }
}
