package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Text with optional markup: a list of parts, each either plain text or a named element holding
 * parts of its own (e.g. {@code i}, {@code sub}).
 */
public class YRichText implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Part> parts;

    /** Plain text as one part. */
    public YRichText(String text) {
        this.parts = new ArrayList<Part>();
        if (text != null) {
            parts.add(new Part(text));
        }
    }

    public YRichText(List<Part> parts) {
        this.parts = new ArrayList<Part>(parts);
    }

    public List<Part> getParts() {
        return Collections.unmodifiableList(parts);
    }

    /**
     * @return the text of all parts with the markup left out
     */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        for (Part part : parts) {
            part.appendText(sb);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof YRichText && parts.equals(((YRichText) obj).parts);
    }

    @Override
    public int hashCode() {
        return parts.hashCode();
    }

    @Override
    public String toString() {
        return toText();
    }

    /**
     * One part of a rich text: a text leaf (name null) or an element with a name and sub-parts.
     */
    public static class Part implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;
        private final String text;
        private final List<Part> parts;

        /** A plain text leaf. */
        public Part(String text) {
            this.name = null;
            this.text = text;
            this.parts = Collections.emptyList();
        }

        /** A markup element. */
        public Part(String name, List<Part> parts) {
            this.name = name;
            this.text = null;
            this.parts = new ArrayList<Part>(parts);
        }

        public boolean isText() {
            return name == null;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public List<Part> getParts() {
            return Collections.unmodifiableList(parts);
        }

        void appendText(StringBuilder sb) {
            if (isText()) {
                sb.append(text);
            } else {
                for (Part part : parts) {
                    part.appendText(sb);
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Part)) {
                return false;
            }
            Part other = (Part) obj;
            return (name == null ? other.name == null : name.equals(other.name))
                    && (text == null ? other.text == null : text.equals(other.text))
                    && parts.equals(other.parts);
        }

        @Override
        public int hashCode() {
            int h = name == null ? 0 : name.hashCode();
            h = 31 * h + (text == null ? 0 : text.hashCode());
            return 31 * h + parts.hashCode();
        }
    }
}
