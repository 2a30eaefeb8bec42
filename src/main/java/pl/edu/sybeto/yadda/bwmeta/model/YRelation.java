package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A typed relation of an element (e.g. {@code reference-to}) with its attributes.
 */
public class YRelation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final List<YAttribute> attributes = new ArrayList<YAttribute>();

    public YRelation(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void addAttribute(YAttribute attribute) {
        attributes.add(attribute);
    }

    /**
     * @return the value of the first attribute with this key, or null
     */
    public String getOneAttributeSimpleValue(String key) {
        for (YAttribute attribute : attributes) {
            if (key.equals(attribute.getKey())) {
                return attribute.getValue();
            }
        }
        return null;
    }
}
