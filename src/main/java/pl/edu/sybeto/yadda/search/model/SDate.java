package pl.edu.sybeto.yadda.search.model;

import java.io.Serializable;
import java.util.Date;

import pl.edu.sybeto.yadda.common.utils.DateUtils.Precision;

/**
 * An indexed date with the precision it is known to.
 */
public class SDate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date date;

    private final Precision precision;

    /**
     * @param date the date
     * @param precision how much of the date is known (year, month, day); null when not known
     */
    public SDate(Date date, Precision precision) {
        this.date = date;
        this.precision = precision;
    }

    public Date getDate() {
        return date;
    }

    public Precision getPrecision() {
        return precision;
    }
}
