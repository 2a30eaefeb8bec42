package pl.edu.sybeto.yadda.tools;

/**
 * Reads the type of an object from its ext id: {@code bwmeta1.element.x} is of type
 * {@code element}.
 */
public final class IdTypeHelper {

    private IdTypeHelper() {
    }

    /**
     * @return the segment after the first dot up to the next dot, or null when the id has no
     *         such segment
     */
    public static String getYaddaIdType(String id) {
        if (id == null) {
            return null;
        }
        int start = id.indexOf('.');
        if (start < 0) {
            return null;
        }
        int end = id.indexOf('.', start + 1);
        if (end < 0) {
            return null;
        }
        return id.substring(start + 1, end);
    }
}
