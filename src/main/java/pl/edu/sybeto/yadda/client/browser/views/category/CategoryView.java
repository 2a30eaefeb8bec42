package pl.edu.sybeto.yadda.client.browser.views.category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The browse view of categories: one row per category with its parent and up to six ancestors.
 * The row key (the category's ext id) is the first column.
 */
public class CategoryView {

    /** Name columns of the ancestors, nearest ancestor first. */
    protected static final String[] FIELDS_ANCESTOR_NAME = new String[] {
            "ancestor1Name", "ancestor2Name", "ancestor3Name", "ancestor4Name", "ancestor5Name", "ancestor6Name"};

    /** Code columns of the ancestors, nearest ancestor first. */
    protected static final String[] FIELDS_ANCESTOR_CODE = new String[] {
            "ancestor1Code", "ancestor2Code", "ancestor3Code", "ancestor4Code", "ancestor5Code", "ancestor6Code"};

    /** Ext id columns of the ancestors, nearest ancestor first. */
    protected static final String[] FIELDS_ANCESTOR_EXT_ID = new String[] {
            "ancestor1ExtId", "ancestor2ExtId", "ancestor3ExtId", "ancestor4ExtId", "ancestor5ExtId", "ancestor6ExtId"};

    /** Column names in row order. */
    protected static final List<String> fields;

    /** Column name to its position in a row. */
    protected static final Map<String, Integer> fieldIdx;

    static {
        List<String> names = new ArrayList<String>();
        Collections.addAll(names, "extId", "name", "code", "classExtId", "sortkey", "parentCode", "parentExtId");
        for (int i = 0; i < FIELDS_ANCESTOR_NAME.length; i++) {
            names.add(FIELDS_ANCESTOR_NAME[i]);
            names.add(FIELDS_ANCESTOR_CODE[i]);
            names.add(FIELDS_ANCESTOR_EXT_ID[i]);
        }
        Map<String, Integer> idx = new HashMap<String, Integer>();
        for (int i = 0; i < names.size(); i++) {
            idx.put(names.get(i), i);
        }
        fields = Collections.unmodifiableList(names);
        fieldIdx = Collections.unmodifiableMap(idx);
    }
}
