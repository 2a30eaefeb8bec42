package pl.edu.sybeto.yadda.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.desklight.model.CustomDate;

/**
 * What the ancestors of an element keep of one element on the path up a hierarchy: its id and
 * level, names, contributors, published date, identifiers and whether it has remote content.
 */
public class Ancestor implements Serializable {

    private static final long serialVersionUID = 1L;

    private String extid;

    private String levelExtid;

    private String defaultName;

    private List<YName> additionalNames = new ArrayList<YName>();

    private List<IContributor> contributors = new ArrayList<IContributor>();

    private CustomDate publishedDate;

    private Map<String, String> additionalIdentifiers = new HashMap<String, String>();

    private boolean remoteContent;

    private Date timestamp;

    /**
     * @return ext id of the element
     */
    public String getExtid() {
        return extid;
    }

    public void setExtid(String extid) {
        this.extid = extid;
    }

    /**
     * @return ext id of the element's level in the hierarchy
     */
    public String getLevelExtid() {
        return levelExtid;
    }

    public void setLevelExtid(String levelExtid) {
        this.levelExtid = levelExtid;
    }

    /**
     * @return text of the element's default name, or null
     */
    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    /**
     * @return the element's names other than the default one, never null
     */
    public List<YName> getAdditionalNames() {
        return additionalNames;
    }

    public void setAdditionalNames(List<YName> additionalNames) {
        this.additionalNames = additionalNames;
    }

    /**
     * @return the element's contributors, never null
     */
    public List<IContributor> getContributors() {
        return contributors;
    }

    public void setContributors(List<IContributor> contributors) {
        this.contributors = contributors;
    }

    /**
     * @return the element's published date, or null
     */
    public CustomDate getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(CustomDate publishedDate) {
        this.publishedDate = publishedDate;
    }

    /**
     * @return identifiers of the element by id class (e.g. "bwmeta1.id-class.ISSN" to its value),
     *         never null
     */
    public Map<String, String> getAdditionalIdentifiers() {
        return additionalIdentifiers;
    }

    public void setAdditionalIdentifiers(Map<String, String> additionalIdentifiers) {
        this.additionalIdentifiers = additionalIdentifiers;
    }

    /**
     * @return true when the element has content stored outside the archive
     */
    public boolean hasRemoteContent() {
        return remoteContent;
    }

    public void setRemoteContent(boolean remoteContent) {
        this.remoteContent = remoteContent;
    }

    /**
     * @return time of the element's last change the entry was made from, or null
     */
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
