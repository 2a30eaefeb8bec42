package pl.edu.sybeto.yadda.bwmeta.model;

import java.io.Serializable;

/**
 * A typed date ({@code published}, {@code issued}...). Month is 1-based; 0 in a field means unset.
 */
public class YDate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final int year;
    private final int month;
    private final int day;

    public YDate(String type, int year, int month, int day) {
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String getType() {
        return type;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
