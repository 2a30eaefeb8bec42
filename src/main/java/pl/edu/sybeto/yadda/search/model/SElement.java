/*
 * Holds the searchable properties of one element before indexing, in two styles. Array-valued
 * properties are replaced whole through setters, while list- and set-valued ones are final
 * collections filled one value at a time through add methods and exposed directly by their
 * getters. Callers can therefore change the lists and sets they get back, but cannot change the
 * length of the stored arrays. Scalar fields such as extId, isbn and bibrefPosition stay null
 * until set.
 */
package pl.edu.sybeto.yadda.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An element as it is put into the search index. Multi-valued properties keep the order in which
 * values were added.
 */
public class SElement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One zero-length array is shared by every instance as the default of the String array fields;
     * because it has no elements, sharing it lets no write pass between instances.
     */
    private static final String[] NONE = new String[0];

    private String extId;

    private SDate publishDate;

    private Date creationTimestamp;

    /**
     * Starts as NONE, so a reader can iterate it without a null check as long as no setter was
     * passed null.
     */
    private String[] licenses = NONE;

    private String[] tags = NONE;

    private String defaultName;

    private String[] otherNames = NONE;

    private String defaultDescription;

    private String[] otherDescsriptions = NONE;

    private String[] ids = NONE;

    private String[] keywords = NONE;

    /**
     * Languages keep insertion order and may repeat, as addLanguage does not check for duplicates.
     */
    private final List<String> languages = new ArrayList<String>();

    private String bibrefSource;

    /**
     * Boxed so that an unset position reads as null, while setBibrefPosition takes an int and so
     * cannot clear it back to null.
     */
    private Integer bibrefPosition;

    /**
     * Unlike the other collections, this set is null until setLevels is called, and the caller's
     * set is stored as given.
     */
    private Set<String> levels;

    private String isbn;

    /**
     * A LinkedHashSet drops a repeated ISSN while keeping first-added order; for example, adding
     * A, B, A leaves [A, B].
     */
    private final Set<String> issns = new LinkedHashSet<String>();

    private final List<String> references = new ArrayList<String>();

    private final List<String> conferences = new ArrayList<String>();

    private final List<SCategory> categories = new ArrayList<SCategory>();

    private final List<String> ancestorNames = new ArrayList<String>();

    private final List<SElementInfo> infos = new ArrayList<SElementInfo>();

    /**
     * Filled one contributor at a time, unlike persons and otherContributors, which are arrays
     * replaced whole.
     */
    private final List<SElementContributor> inheritedContributors = new ArrayList<SElementContributor>();

    /**
     * Each instance gets its own empty array here rather than NONE, since NONE is a String array
     * and cannot hold contributors.
     */
    private SElementContributor[] persons = new SElementContributor[0];

    private SElementContributor[] otherContributors = new SElementContributor[0];

    private boolean content;

    private boolean remoteContent;

    /**
     * Content licenses are a list, so unlike the ISSNs they keep duplicates.
     */
    private final List<String> contentLicenses = new ArrayList<String>();

    /**
     * Full texts accumulate with each call to addFulltext; nothing in this class limits their
     * number or size.
     */
    private final List<String> fulltexts = new ArrayList<String>();

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public SDate getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(SDate publishDate) {
        this.publishDate = publishDate;
    }

    public Date getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Date creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    /**
     * Returns the stored array itself, so writes into its elements change this element's licenses.
     */
    public String[] getLicenses() {
        return licenses;
    }

    /**
     * Replaces the array reference; passing null makes getLicenses return null rather than NONE.
     */
    public void setLicenses(String[] licenses) {
        this.licenses = licenses;
    }

    /**
     * @return the collections of the element
     */
    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public String[] getOtherNames() {
        return otherNames;
    }

    public void setOtherNames(String[] otherNames) {
        this.otherNames = otherNames;
    }

    public String getDefaultDescription() {
        return defaultDescription;
    }

    public void setDefaultDescription(String defaultDescription) {
        this.defaultDescription = defaultDescription;
    }

    public String[] getOtherDescsriptions() {
        return otherDescsriptions;
    }

    public void setOtherDescsriptions(String[] otherDescsriptions) {
        this.otherDescsriptions = otherDescsriptions;
    }

    public String[] getIds() {
        return ids;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    /**
     * Returns the live list, so adding to it directly has the same effect as addLanguage.
     */
    public List<String> getLanguages() {
        return languages;
    }

    public void addLanguage(String language) {
        languages.add(language);
    }

    public String getBibrefSource() {
        return bibrefSource;
    }

    public void setBibrefSource(String bibrefSource) {
        this.bibrefSource = bibrefSource;
    }

    /**
     * @return the bibref position, or null when not set
     */
    public Integer getBibrefPosition() {
        return bibrefPosition;
    }

    /**
     * Autoboxes the int, so a position of 0 is stored as 0 and stays distinct from the null of an
     * unset position.
     */
    public void setBibrefPosition(int bibrefPosition) {
        this.bibrefPosition = bibrefPosition;
    }

    /**
     * @return ext ids of the levels of the element in its hierarchies, or null when not set
     */
    public Set<String> getLevels() {
        return levels;
    }

    public void setLevels(Set<String> levels) {
        this.levels = levels;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    /**
     * @return ISSNs and EISSNs of the element and its journal, each once
     */
    public Set<String> getIssns() {
        // The returned set is the live one, so callers adding to it directly bypass the null
        // filter of addIssn.
        return issns;
    }

    /**
     * Adds an ISSN or EISSN; null (an id the element or ancestor does not have) is ignored.
     */
    public void addIssn(String issn) {
        if (issn != null) {
            issns.add(issn);
        }
    }

    public List<String> getReferences() {
        return references;
    }

    public void addReference(String reference) {
        references.add(reference);
    }

    public List<String> getConferences() {
        return conferences;
    }

    public void addConference(String conference) {
        conferences.add(conference);
    }

    public List<SCategory> getCategories() {
        return categories;
    }

    public void addCategory(SCategory category) {
        categories.add(category);
    }

    public List<String> getAncestorNames() {
        return ancestorNames;
    }

    public void addAncestorName(String ancestorName) {
        ancestorNames.add(ancestorName);
    }

    public List<SElementInfo> getInfos() {
        return infos;
    }

    public void addInfo(SElementInfo info) {
        infos.add(info);
    }

    /**
     * @return contributors of the element's ancestors
     */
    public List<SElementContributor> getInheritedContributors() {
        return inheritedContributors;
    }

    public void addInheritedContributor(SElementContributor contributor) {
        inheritedContributors.add(contributor);
    }

    public SElementContributor[] getPersons() {
        return persons;
    }

    public void setPersons(SElementContributor[] persons) {
        this.persons = persons;
    }

    public SElementContributor[] getOtherContributors() {
        return otherContributors;
    }

    public void setOtherContributors(SElementContributor[] otherContributors) {
        this.otherContributors = otherContributors;
    }

    /**
     * @return true when the element has content in the archive
     */
    public boolean hasContent() {
        return content;
    }

    /**
     * Sets whether the element has content in the archive.
     */
    public void hasContent(boolean content) {
        this.content = content;
    }

    /**
     * @return true when the element or an ancestor has content outside the archive
     */
    public boolean hasRemoteContent() {
        return remoteContent;
    }

    public void setRemoteContent(boolean remoteContent) {
        this.remoteContent = remoteContent;
    }

    public List<String> getContentLicenses() {
        return contentLicenses;
    }

    public void addContentLicense(String license) {
        contentLicenses.add(license);
    }

    public List<String> getFulltexts() {
        return fulltexts;
    }

    public void addFulltext(String fulltext) {
        fulltexts.add(fulltext);
    }
}
