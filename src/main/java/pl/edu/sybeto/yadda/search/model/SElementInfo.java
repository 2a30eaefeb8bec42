package pl.edu.sybeto.yadda.search.model;

import java.io.Serializable;

/**
 * Additional information indexed with an element (journal, book, scientific entity or institution
 * info, indexed attributes).
 */
public interface SElementInfo extends Serializable {
}
