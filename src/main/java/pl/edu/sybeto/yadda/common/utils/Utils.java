package pl.edu.sybeto.yadda.common.utils;

/**
 * General helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return true when the string is null or holds only white space
     */
    public static boolean emptyStr(String s) {
        return s == null || s.trim().isEmpty();
    }
}
