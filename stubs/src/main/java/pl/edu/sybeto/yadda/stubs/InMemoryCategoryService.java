// Stands in for the category server (CategoryService): category trees of classifications kept in memory.
package pl.edu.sybeto.yadda.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.client.category.CategoryInfo;
import pl.edu.sybeto.yadda.client.category.CategoryService;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;

/**
 * Categories by classification and code, each with the code of its parent (null for a root). The
 * ext id of a category is "classification#code".
 */
public class InMemoryCategoryService implements CategoryService {

    /** classification -> code -> {name, parent code} */
    private final Map<String, Map<String, String[]>> trees = new HashMap<String, Map<String, String[]>>();

    /** Adds a category; parentCode null or empty for a root. */
    public synchronized void add(String classification, String code, String parentCode, String name) {
        Map<String, String[]> tree = trees.get(classification);
        if (tree == null) {
            tree = new HashMap<String, String[]>();
            trees.put(classification, tree);
        }
        tree.put(code, new String[] { name, parentCode == null || parentCode.isEmpty() ? null : parentCode });
    }

    /** For Spring: each entry "classification|code|parentCode|name" (parentCode empty for a root). */
    public void setCategories(List<String> categories) {
        for (String line : categories) {
            String[] parts = line.split("\\|", -1);
            add(parts[0], parts[1], parts[2], parts.length > 3 ? parts[3] : parts[1]);
        }
    }

    /**
     * @throws ServiceException for a classification that has no categories
     */
    @Override
    public synchronized List<CategoryInfo> getSupercategories(String classification, String code) throws ServiceException {
        Map<String, String[]> tree = trees.get(classification);
        if (tree == null) {
            throw new ServiceException("Unknown classification " + classification);
        }
        List<CategoryInfo> result = new ArrayList<CategoryInfo>();
        for (String current = code; current != null && tree.containsKey(current); current = tree.get(current)[1]) {
            result.add(new CategoryInfo(classification + "#" + current, classification, current, tree.get(current)[0]));
        }
        return result;
    }
}
