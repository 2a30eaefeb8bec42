/*
 * Holds nested content entries, files or further directories, in insertion order; getEntries
 * returns the live list, so changes through it reach the directory.
 */
package pl.edu.sybeto.yadda.bwmeta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A directory of content entries.
 */
public class YContentDirectory extends YContentEntry<YContentDirectory> {

    private static final long serialVersionUID = 1L;

    private final List<YContentEntry<?>> entries = new ArrayList<YContentEntry<?>>();

    public List<YContentEntry<?>> getEntries() {
        return entries;
    }

    public void addEntry(YContentEntry<?> entry) {
        entries.add(entry);
    }
}
