package pl.edu.sybeto.yadda.common.utils;

/**
 * Writes name/value pairs as single strings.
 */
public final class NameValueUtils {

    /** Goes between the name and the value. */
    private static final String SEPARATOR = "=";

    private NameValueUtils() {
    }

    /**
     * @return {@code name=value}
     */
    public static String prepareValue(String name, String value) {
        return name + SEPARATOR + value;
    }
}
