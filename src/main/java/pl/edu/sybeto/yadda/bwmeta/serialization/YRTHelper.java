package pl.edu.sybeto.yadda.bwmeta.serialization;

import java.util.List;

import pl.edu.sybeto.yadda.bwmeta.model.YRichText;
import pl.edu.sybeto.yadda.bwmeta.model.YRichText.Part;

/**
 * Writes rich text as XML.
 */
public final class YRTHelper {

    private YRTHelper() {
    }

    /**
     * Writes the rich text as an XML fragment: text is escaped, markup parts become elements of
     * their name. The separator goes between the top-level parts.
     *
     * @return the fragment ("" for null)
     */
    public static String toXmlFragment(YRichText richText, String separator) {
        if (richText == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        List<Part> parts = richText.getParts();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            write(parts.get(i), sb);
        }
        return sb.toString();
    }

    private static void write(Part part, StringBuilder sb) {
        if (part.isText()) {
            escape(part.getText(), sb);
        } else {
            sb.append('<').append(part.getName()).append('>');
            for (Part child : part.getParts()) {
                write(child, sb);
            }
            sb.append("</").append(part.getName()).append('>');
        }
    }

    private static void escape(String text, StringBuilder sb) {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
    }
}
