package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The position of an element in one hierarchy: its current level and its ancestors, the nearest
 * (the parent) first.
 */
public class YStructure implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String hierarchy;
    private YCurrent current;
    private final List<YAncestor> ancestors = new ArrayList<YAncestor>();

    public YStructure(String hierarchy) {
        this.hierarchy = hierarchy;
    }

    public String getHierarchy() {
        return hierarchy;
    }

    public YCurrent getCurrent() {
        return current;
    }

    public void setCurrent(YCurrent current) {
        this.current = current;
    }

    public List<YAncestor> getAncestors() {
        return ancestors;
    }

    /**
     * Adds an ancestor above the ones added before.
     */
    public void addAncestor(YAncestor ancestor) {
        ancestors.add(ancestor);
    }

    /**
     * @return the direct parent (the first ancestor), or null at the top of the hierarchy
     */
    public YAncestor getParent() {
        return ancestors.isEmpty() ? null : ancestors.get(0);
    }
}
