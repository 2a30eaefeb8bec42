package pl.edu.sybeto.yadda.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date helpers. All work in UTC.
 */
public final class DateUtils {

    /** The zone dates are read and written in. */
    private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * How much of a date is known.
     */
    public static enum Precision {
        YEAR("yyyy"),
        MONTH("yyyy-MM"),
        DAY("yyyy-MM-dd");

        /** The {@link SimpleDateFormat} pattern of a date of this precision. */
        private final String pattern;

        private Precision(String pattern) {
            this.pattern = pattern;
        }
    }

    private DateUtils() {
    }

    /**
     * @return a new calendar in UTC, set to now
     */
    public static Calendar getCalendar() {
        return new GregorianCalendar(TIME_ZONE);
    }

    /**
     * Writes the date to the given precision: {@code yyyy}, {@code yyyy-MM} or {@code yyyy-MM-dd}.
     *
     * @return the text, or null for a null date
     */
    public static String dateToString(Date date, Precision precision) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(precision.pattern);
        format.setTimeZone(TIME_ZONE);
        return format.format(date);
    }
}
