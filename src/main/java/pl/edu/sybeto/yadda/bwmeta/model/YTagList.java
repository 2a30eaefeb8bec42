/*
 * Groups tag strings under one fixed type and language; values keep the order they were added in,
 * and duplicates are kept.
 */
package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A typed list of tags (e.g. {@code keyword}) in one language.
 */
public class YTagList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final YLanguage language;
    private final List<String> values = new ArrayList<String>();

    public YTagList(String type, YLanguage language) {
        this.type = type;
        this.language = language;
    }

    public String getType() {
        return type;
    }

    public YLanguage getLanguage() {
        return language;
    }

    /**
     * The live list is returned, so changes made through it alter this object.
     */
    public List<String> getValues() {
        return values;
    }

    public void addValue(String value) {
        values.add(value);
    }
}
