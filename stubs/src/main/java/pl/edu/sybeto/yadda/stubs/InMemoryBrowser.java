// Stand-in for the browse server (IBrowserFacade): element relations read from the InMemoryCatalog, browse-view rows kept in memory.
package pl.edu.sybeto.yadda.stubs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YExportable;
import pl.edu.sybeto.yadda.bwmeta.model.YStructure;
import pl.edu.sybeto.yadda.service2.browse.facade.IBrowserFacade;

/**
 * In-memory browser. The children of an element are the live catalog elements whose structure
 * (in any hierarchy) names it as parent, in catalog order. View rows are kept per view by their
 * key (row[0]). Thread-safe.
 */
public class InMemoryBrowser implements IBrowserFacade {

    private final InMemoryCatalog catalog;

    private final Map<String, Map<String, Serializable[]>> views = new LinkedHashMap<String, Map<String, Serializable[]>>();

    public InMemoryBrowser(InMemoryCatalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public List<String> getChildren(String id) {
        Set<String> children = new LinkedHashSet<String>();
        for (YExportable object : catalog.getObjects()) {
            if (object instanceof YElement) {
                for (YStructure structure : ((YElement) object).getStructures()) {
                    if (structure.getParent() != null && id.equals(structure.getParent().getIdentity())) {
                        children.add(object.getId());
                    }
                }
            }
        }
        return new ArrayList<String>(children);
    }

    @Override
    public synchronized void storeRow(String view, Serializable[] row) {
        Map<String, Serializable[]> rows = views.get(view);
        if (rows == null) {
            rows = new LinkedHashMap<String, Serializable[]>();
            views.put(view, rows);
        }
        rows.put(String.valueOf(row[0]), row.clone());
    }

    @Override
    public synchronized void removeRow(String view, String id) {
        Map<String, Serializable[]> rows = views.get(view);
        if (rows != null) {
            rows.remove(id);
        }
    }

    /**
     * @return the rows of the view by key, in the order first stored (empty for an unknown view)
     */
    public synchronized Map<String, Serializable[]> getRows(String view) {
        Map<String, Serializable[]> rows = views.get(view);
        return rows == null ? Collections.<String, Serializable[]>emptyMap() : new LinkedHashMap<String, Serializable[]>(rows);
    }
}
