package pl.edu.sybeto.yadda.process.model;

import pl.edu.sybeto.yadda.service.search.indexing.IndexDocument;

/**
 * What to do with one object in the search index: the document to add, or the id of the document
 * to delete. An empty holder means nothing to do.
 */
public class IndexDocumentHolder {

    private String toDelete;

    private IndexDocument toAdd;

    public String getToDelete() {
        return toDelete;
    }

    public void setToDelete(String toDelete) {
        this.toDelete = toDelete;
    }

    public IndexDocument getToAdd() {
        return toAdd;
    }

    public void setToAdd(IndexDocument toAdd) {
        this.toAdd = toAdd;
    }
}
