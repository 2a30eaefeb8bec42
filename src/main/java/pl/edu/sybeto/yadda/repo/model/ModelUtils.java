package pl.edu.sybeto.yadda.repo.model;

/**
 * Small helpers for model values.
 */
public final class ModelUtils {

    private ModelUtils() {
    }

    /**
     * @return the string cut to at most maxLength characters (null stays null)
     */
    public static String trimString(String s, int maxLength) {
        if (s == null || s.length() <= maxLength) {
            return s;
        }
        return s.substring(0, maxLength);
    }
}
