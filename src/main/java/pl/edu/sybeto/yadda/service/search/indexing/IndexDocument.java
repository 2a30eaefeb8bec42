package pl.edu.sybeto.yadda.service.search.indexing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A document of the search index: an id and named fields, each with one or more values in the
 * order they were added.
 */
public class IndexDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();

    public IndexDocument(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Adds a value to the field of the given name; a null value is not stored.
     */
    public void addField(String name, String value) {
        if (value == null) {
            return;
        }
        List<String> values = fields.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            fields.put(name, values);
        }
        values.add(value);
    }

    /**
     * @return field names to their values, in the order the fields were first added (read-only)
     */
    public Map<String, List<String>> getFields() {
        return Collections.unmodifiableMap(fields);
    }
}
