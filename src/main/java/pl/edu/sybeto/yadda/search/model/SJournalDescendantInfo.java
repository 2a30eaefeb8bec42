/*
 * Mutable bean holding the journal name and external id of an element, with the volume and issue
 * within that journal, as one SElementInfo kind. Every field starts null until its setter is
 * called.
 */
package pl.edu.sybeto.yadda.search.model;

/**
 * Journal, volume and issue of an element within a journal.
 */
public class SJournalDescendantInfo implements SElementInfo {

    /**
     * Pins the serialization version, so serialized instances stay readable for as long as this
     * value is left unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String journalName;

    private String journalExtId;

    private String volume;

    private String issue;

    public String getJournalName() {
        return journalName;
    }

    public void setJournalName(String journalName) {
        this.journalName = journalName;
    }

    public String getJournalExtId() {
        return journalExtId;
    }

    public void setJournalExtId(String journalExtId) {
        this.journalExtId = journalExtId;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }
}
