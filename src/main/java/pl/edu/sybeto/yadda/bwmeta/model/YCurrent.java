package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * The place of an element itself in a hierarchy: its level.
 */
public class YCurrent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String level;

    public YCurrent(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
