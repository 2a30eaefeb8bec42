package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A key/value attribute; it may carry attributes of its own.
 */
public class YAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String value;
    private final List<YAttribute> attributes = new ArrayList<YAttribute>();

    public YAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void addAttribute(YAttribute attribute) {
        attributes.add(attribute);
    }

    /**
     * @return the value of the first nested attribute with this key, or null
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
