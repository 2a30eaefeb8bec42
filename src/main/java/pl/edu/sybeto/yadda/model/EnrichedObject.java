package pl.edu.sybeto.yadda.model;

import java.util.Collection;
import java.util.Date;

/**
 * An object read from the catalog together with the data of its catalog record: the deleted flag,
 * the tags and three timestamps.
 *
 * @param <T> type of the object
 */
public class EnrichedObject<T> {

    private T object;

    private boolean deleted;

    private Collection<String> tags;

    private Date timestamp;

    private Date entityTimestamp;

    private Date creationTimestamp;

    public EnrichedObject() {
    }

    /**
     * @return the object; null for a deleted record
     */
    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * @return the tags of the record (e.g. "collection:x", "license:y", "STATE:z"), may be null
     */
    public Collection<String> getTags() {
        return tags;
    }

    public void setTags(Collection<String> tags) {
        this.tags = tags;
    }

    /**
     * @return time of the last change of the object including its dependent data (e.g. ancestors)
     */
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return time of the last change of the record itself; for a deleted record the time of
     *         deletion
     */
    public Date getEntityTimestamp() {
        return entityTimestamp;
    }

    public void setEntityTimestamp(Date entityTimestamp) {
        this.entityTimestamp = entityTimestamp;
    }

    /**
     * @return time the record was first created
     */
    public Date getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Date creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }
}
