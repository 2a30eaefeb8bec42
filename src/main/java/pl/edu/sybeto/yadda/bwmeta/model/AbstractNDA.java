package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the model objects that carry names, descriptions and attributes.
 *
 * @param <T> the concrete model type
 */
public abstract class AbstractNDA<T extends AbstractNDA<T>> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<YName> names = new ArrayList<YName>();
    private final List<YDescription> descriptions = new ArrayList<YDescription>();
    private final List<YAttribute> attributes = new ArrayList<YAttribute>();

    public List<YName> getNames() {
        return names;
    }

    public void addName(YName name) {
        names.add(name);
    }

    /**
     * @return the first name, or null when there is none
     */
    public YName getOneName() {
        return names.isEmpty() ? null : names.get(0);
    }

    /**
     * @param type a name type; null means any type, and "" matches names without a type
     * @return the first name of that type, or null when there is none
     */
    public YName getOneName(String type) {
        if (type == null) {
            return getOneName();
        }
        for (YName name : names) {
            String nameType = name.getType() == null ? "" : name.getType();
            if (type.equals(nameType)) {
                return name;
            }
        }
        return null;
    }

    public List<YDescription> getDescriptions() {
        return descriptions;
    }

    public void addDescription(YDescription description) {
        descriptions.add(description);
    }

    /**
     * @return the first description, or null when there is none
     */
    public YDescription getOneDescription() {
        return descriptions.isEmpty() ? null : descriptions.get(0);
    }

    public List<YAttribute> getAttributes() {
        return attributes;
    }

    public void addAttribute(YAttribute attribute) {
        attributes.add(attribute);
    }

    /**
     * @return the attributes with this key (an empty list when there are none)
     */
    public List<YAttribute> getAttributes(String key) {
        List<YAttribute> result = new ArrayList<YAttribute>();
        for (YAttribute attribute : attributes) {
            if (key.equals(attribute.getKey())) {
                result.add(attribute);
            }
        }
        return result;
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
