package pl.edu.sybeto.yadda.process.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.service2.editor.EditorOperation;
import pl.edu.sybeto.yadda.service2.storage.operation.StorageOperation;

/**
 * A catalog object on its way through a process, with what the catalog keeps beside it
 * (collections, licenses, state, timestamps, security) and what the process adds (ancestors,
 * attributes, editor and storage operations to apply).
 *
 * @param <T> type of the object
 */
public class EnrichedPayload<T> {

    private final String id;

    private final T object;

    private final boolean deleted;

    private final Set<String> collections;

    private final Set<String> licenses;

    private Set<String> contentLicenses = new HashSet<String>();

    private String state;

    private Date elementTimestamp;

    private Date creationTimestamp;

    private Ancestors ancestors;

    private Object security;

    private Set<String> attributes;

    private final List<EditorOperation> editorOperations = new ArrayList<EditorOperation>();

    private final List<StorageOperation> storageOperations = new ArrayList<StorageOperation>();

    /**
     * A payload of a live object. Null collections or licenses are taken as empty sets.
     */
    public EnrichedPayload(String id, T object, Set<String> collections, Set<String> licenses) {
        this(id, object, collections, licenses, false);
    }

    protected EnrichedPayload(String id, T object, Set<String> collections, Set<String> licenses, boolean deleted) {
        this.id = id;
        this.object = object;
        this.collections = collections != null ? collections : new HashSet<String>();
        this.licenses = licenses != null ? licenses : new HashSet<String>();
        this.deleted = deleted;
    }

    /**
     * A payload of a deleted object: no object, no collections and no licenses.
     */
    public static <T> EnrichedPayload<T> newDeletedEnrichedPayload(String id) {
        return new EnrichedPayload<T>(id, null, null, null, true);
    }

    public String getId() {
        return id;
    }

    /**
     * @return the object, null for a deleted payload
     */
    public T getObject() {
        return object;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public Set<String> getCollections() {
        return collections;
    }

    /**
     * @return the licenses (names without the tag prefix); the set may be changed in place
     */
    public Set<String> getLicenses() {
        return licenses;
    }

    public Set<String> getContentLicenses() {
        return contentLicenses;
    }

    public void setContentLicenses(Set<String> contentLicenses) {
        this.contentLicenses = contentLicenses;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getElementTimestamp() {
        return elementTimestamp;
    }

    public void setElementTimestamp(Date elementTimestamp) {
        this.elementTimestamp = elementTimestamp;
    }

    public Date getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Date creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public Ancestors getAncestors() {
        return ancestors;
    }

    public void setAncestors(Ancestors ancestors) {
        this.ancestors = ancestors;
    }

    public void setSecurity(Object security) {
        this.security = security;
    }

    public void setAttributes(Set<String> attributes) {
        this.attributes = attributes;
    }

    /**
     * @return the editor operations to apply for this object; the list may be added to
     */
    public List<EditorOperation> getEditorOperations() {
        return editorOperations;
    }

    /**
     * @return the storage operations to apply for this object; the list may be added to
     */
    public List<StorageOperation> getStorageOperations() {
        return storageOperations;
    }

    @Override
    public String toString() {
        return "EnrichedPayload[id=" + id + (deleted ? ", deleted" : "") + ", state=" + state
                + ", collections=" + collections + ", licenses=" + licenses + ", attributes=" + attributes
                + ", security=" + security + "]";
    }
}
