package pl.edu.sybeto.yadda.bwmeta.model;

/**
 * An ancestor of an element in one hierarchy, as the element's structure records it: the level
 * it is at, the ext id of the ancestor element (its identity) and its names, ids and dates.
 */
public class YAncestor extends AbstractElementInfo<YAncestor> {

    private static final long serialVersionUID = 1L;

    private final String level;
    private final String identity;

    public YAncestor(String level, String identity) {
        this.level = level;
        this.identity = identity;
    }

    public String getLevel() {
        return level;
    }

    public String getIdentity() {
        return identity;
    }
}
