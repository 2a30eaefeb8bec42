package pl.edu.sybeto.yadda.repo.model;

import java.io.Serializable;

/**
 * A text in a language (language code may be null).
 */
public class LocalizedText implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String language;
    private final String text;

    public LocalizedText(String language, String text) {
        this.language = language;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
