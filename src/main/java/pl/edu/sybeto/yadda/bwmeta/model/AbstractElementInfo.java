package pl.edu.sybeto.yadda.bwmeta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the element-like model objects: besides names, descriptions and attributes they carry
 * identifiers and dates.
 *
 * @param <T> the concrete model type
 */
public abstract class AbstractElementInfo<T extends AbstractElementInfo<T>> extends AbstractNDA<T> {

    private static final long serialVersionUID = 1L;

    private final List<YId> ids = new ArrayList<YId>();
    private final List<YDate> dates = new ArrayList<YDate>();

    public List<YId> getIds() {
        return ids;
    }

    public void addId(YId id) {
        ids.add(id);
    }

    /**
     * @param scheme an id class, e.g. {@code bwmeta1.id-class.ISSN}
     * @return the value of the first identifier in that scheme, or null
     */
    public String getId(String scheme) {
        for (YId id : ids) {
            if (scheme.equals(id.getScheme())) {
                return id.getValue();
            }
        }
        return null;
    }

    public List<YDate> getDates() {
        return dates;
    }

    public void addDate(YDate date) {
        dates.add(date);
    }

    /**
     * @param type a date type, e.g. {@code published}
     * @return the first date of that type, or null
     */
    public YDate getDate(String type) {
        for (YDate date : dates) {
            if (type.equals(date.getType())) {
                return date;
            }
        }
        return null;
    }
}
