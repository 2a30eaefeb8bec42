package pl.edu.sybeto.yadda.desklight.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An affiliation of a contributor, described by attributes (e.g. {@code text}).
 */
public class Affiliation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<AttributeNode> attributes = new ArrayList<AttributeNode>();

    public void addAttribute(AttributeNode attribute) {
        attributes.add(attribute);
    }

    /**
     * @return the attributes with this key (an empty list when there are none)
     */
    public List<AttributeNode> getAttributes(String key) {
        List<AttributeNode> result = new ArrayList<AttributeNode>();
        for (AttributeNode attribute : attributes) {
            if (key.equals(attribute.getKey())) {
                result.add(attribute);
            }
        }
        return result;
    }
}
