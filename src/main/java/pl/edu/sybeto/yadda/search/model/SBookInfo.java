/*
 * Carries the name and ext id of a book's publisher as one of the infos an indexed element holds
 * through SElement.addInfo; both fields start null and are set independently.
 */
package pl.edu.sybeto.yadda.search.model;

/**
 * Publisher of a book.
 */
public class SBookInfo implements SElementInfo {

    private static final long serialVersionUID = 1L;

    private String publisherName;

    private String publisherExtId;

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherExtId() {
        return publisherExtId;
    }

    public void setPublisherExtId(String publisherExtId) {
        this.publisherExtId = publisherExtId;
    }
}
