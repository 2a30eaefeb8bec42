package pl.edu.sybeto.yadda.client.model;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ancestors of an element: per hierarchy, a list running from the element itself up to the top
 * of the hierarchy (current first, parent second).
 */
public class Ancestors implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<Ancestor>> ancestorsByHierarchy = new LinkedHashMap<String, List<Ancestor>>();

    /**
     * @return ext ids of the hierarchies that have a list
     */
    public Set<String> getHierarchies() {
        return ancestorsByHierarchy.keySet();
    }

    /**
     * @return the list of the hierarchy, from the element up; null when there is none
     */
    public List<Ancestor> getAncestorsOfHierarchy(String hierarchyId) {
        return ancestorsByHierarchy.get(hierarchyId);
    }

    public void setAncestorsOfHierarchy(String hierarchyId, List<Ancestor> ancestors) {
        ancestorsByHierarchy.put(hierarchyId, ancestors);
    }

    /**
     * @return the element itself in the hierarchy, or null when there is no list for it
     */
    public Ancestor getCurrentInHierarchy(String hierarchyId) {
        return getAt(hierarchyId, 0);
    }

    /**
     * @return the element's parent in the hierarchy, or null when it has none
     */
    public Ancestor getParentInHierarchy(String hierarchyId) {
        return getAt(hierarchyId, 1);
    }

    /**
     * @return the newest timestamp of the entries, that is the time of the data the ancestors were
     *         made from; null when no entry has one
     */
    public Date getTimestamp() {
        Date result = null;
        for (List<Ancestor> list : ancestorsByHierarchy.values()) {
            for (Ancestor ancestor : list) {
                Date timestamp = ancestor.getTimestamp();
                if (timestamp != null && (result == null || timestamp.after(result))) {
                    result = timestamp;
                }
            }
        }
        return result;
    }

    /**
     * @return true when any entry of any hierarchy has remote content
     */
    public boolean hasRemoteContent() {
        for (List<Ancestor> list : ancestorsByHierarchy.values()) {
            for (Ancestor ancestor : list) {
                if (ancestor.hasRemoteContent()) {
                    return true;
                }
            }
        }
        return false;
    }

    private Ancestor getAt(String hierarchyId, int index) {
        List<Ancestor> list = ancestorsByHierarchy.get(hierarchyId);
        return list != null && list.size() > index ? list.get(index) : null;
    }
}
