package pl.edu.sybeto.yadda.desklight.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import pl.edu.sybeto.yadda.common.utils.DateUtils;

/**
 * A date known to a year, a month or a day, kept as text: {@code yyyy}, {@code yyyy-MM} or
 * {@code yyyy-MM-dd} (UTC).
 */
public class CustomDate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The precision of a custom date.
     */
    public static enum Precission {
        YEAR(DateUtils.Precision.YEAR, "yyyy"),
        MONTH(DateUtils.Precision.MONTH, "yyyy-MM"),
        DAY(DateUtils.Precision.DAY, "yyyy-MM-dd");

        private final DateUtils.Precision precission;
        private final String pattern;

        private Precission(DateUtils.Precision precission, String pattern) {
            this.precission = precission;
            this.pattern = pattern;
        }

        public DateUtils.Precision getPrecission() {
            return precission;
        }
    }

    private final String text;

    /**
     * @param text {@code yyyy}, {@code yyyy-MM} or {@code yyyy-MM-dd}
     */
    public CustomDate(String text) {
        this.text = text;
    }

    /**
     * @param month 1-based, 0 when unknown
     * @param day 0 when unknown (ignored without a month)
     */
    public CustomDate(int year, int month, int day) {
        StringBuilder sb = new StringBuilder(String.format("%04d", year));
        if (month != 0) {
            sb.append(String.format("-%02d", month));
            if (day != 0) {
                sb.append(String.format("-%02d", day));
            }
        }
        this.text = sb.toString();
    }

    public String getText() {
        return text;
    }

    /**
     * @return the precision the text has, or null when the text has none of the three forms
     */
    public Precission getPrecission() {
        if (text == null) {
            return null;
        }
        for (Precission p : Precission.values()) {
            if (text.length() == p.pattern.length()) {
                return p;
            }
        }
        return null;
    }

    /**
     * @return the first moment of the date (UTC)
     * @throws ParseException when the text is not a date of one of the three forms
     */
    public Date getDate() throws ParseException {
        Precission p = getPrecission();
        if (p == null) {
            throw new ParseException("Not a date: " + text, 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(p.pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format.parse(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
