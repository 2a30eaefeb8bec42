/*
 * Tests that the institution views node writes a type-view row for an institution payload and none
 * for a plain element, and that it removes the row once the catalog marks the institution deleted.
 * Payloads are read through a catalog adapter over an in-memory catalog. The in-memory browser,
 * built on the same catalog, exposes the rows the node stored.
 */
package pl.edu.sybeto.yadda.process.node;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YInstitution;
import pl.edu.sybeto.yadda.bwmeta.model.YLanguage;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.process.browser.views.type.YTypeView;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters.catalog.CatalogAdapter;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.stubs.InMemoryBrowser;
import pl.edu.sybeto.yadda.stubs.InMemoryCatalog;

class InstitutionViewsWriteNodeTest {

    static final String INST = "bwmeta1.institution.lib", ELEMENT = "bwmeta1.element.e";

    /**
     * Reads each id through the adapter and collects the results in the given order. The raw cast
     * lets any payload pass unchecked into the element list.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static List<EnrichedPayload<YElement>> read(CatalogAdapter adapter, String... ids) {
        List<EnrichedPayload<YElement>> result = new ArrayList<EnrichedPayload<YElement>>();
        for (String id : ids) {
            result.add((EnrichedPayload) adapter.read(id));
        }
        return result;
    }

    @Test
    void storesInstitutionRowsAndRemovesDeletedOnes() throws Exception {
        InMemoryCatalog catalog = new InMemoryCatalog();
        YInstitution library = new YInstitution(INST);
        // The padded name with repeated inner spaces checks that the stored row carries the
        // trimmed, single-spaced "Main Library".
        library.addName(new YName(new YLanguage("en"), " Main   Library ", null));
        catalog.put(library, new Date());
        catalog.put(new YElement(ELEMENT), new Date());
        CatalogAdapter adapter = new CatalogAdapter();
        adapter.setDataSourcesFactory(catalog);
        InMemoryBrowser browser = new InMemoryBrowser(catalog);
        InstitutionViewsWriteNode node = new InstitutionViewsWriteNode();
        node.setBrowserFacade(browser);

        // The plain element is read and stored too, but only the institution's id appears in the
        // view; the context is null.
        node.store(read(adapter, INST, ELEMENT), null);
        Map<String, Serializable[]> rows = browser.getRows(YTypeView.VIEW_NAME);
        assertEquals(Collections.singleton(INST), rows.keySet());
        // A row holds the id, the normalized name and the type label.
        assertArrayEquals(new Serializable[] { INST, "Main Library", "INSTITUTION" }, rows.get(INST));

        // After deletion the adapter returns a deleted payload for the same id, and storing it
        // drops the row.
        catalog.delete(INST, new Date());
        node.store(read(adapter, INST), null);
        assertTrue(browser.getRows(YTypeView.VIEW_NAME).isEmpty());
    }
}
