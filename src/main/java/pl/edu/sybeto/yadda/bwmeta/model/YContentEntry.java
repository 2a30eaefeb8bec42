package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * An entry of an element's content: a file or a directory of entries.
 *
 * @param <T> the concrete entry type
 */
public abstract class YContentEntry<T extends YContentEntry<T>> implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isFile() {
        return this instanceof YContentFile;
    }

    public boolean isDirectory() {
        return this instanceof YContentDirectory;
    }
}
