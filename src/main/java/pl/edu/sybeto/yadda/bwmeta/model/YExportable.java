package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * A top-level model object stored in the catalog under its own id (element, person, institution,
 * level, hierarchy, classification, category, licence).
 */
public interface YExportable extends Serializable {

    /**
     * @return the object's ext id, e.g. {@code bwmeta1.element.x}
     */
    String getId();
}
