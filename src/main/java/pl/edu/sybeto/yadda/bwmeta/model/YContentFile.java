package pl.edu.sybeto.yadda.bwmeta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A content file of a given type (e.g. {@code plain-text}) with the locations it is stored at
 * (archive paths or remote URLs).
 */
public class YContentFile extends YContentEntry<YContentFile> {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final List<String> locations = new ArrayList<String>();

    public YContentFile(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<String> getLocations() {
        return locations;
    }

    public void addLocation(String location) {
        locations.add(location);
    }
}
