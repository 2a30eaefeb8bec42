// Stand-in for the metadata importer (MetadataImporter): an in-memory store of imported element metadata.
package pl.edu.sybeto.yadda.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.tools.mdi.MetadataImporter;

/**
 * Keeps imported elements (and the ancestors they came with) by id; cleaning removes them; matching records, per
 * element id, whether the store holds metadata of that element.
 */
public class StubMetadataImporter implements MetadataImporter {

    private final Map<String, YElement> imported = new LinkedHashMap<String, YElement>();

    private final Map<String, Ancestors> importedAncestors = new LinkedHashMap<String, Ancestors>();

    private final Map<String, Boolean> matched = new LinkedHashMap<String, Boolean>();

    private final List<String> cleaned = new ArrayList<String>();

    @Override
    public synchronized void cleanMetadata(String extId) throws YaddaException {
        imported.remove(extId);
        importedAncestors.remove(extId);
        cleaned.add(extId);
    }

    @Override
    public synchronized void matchMetadata(YElement element, Ancestors ancestors) throws YaddaException {
        matched.put(element.getId(), imported.containsKey(element.getId()));
    }

    @Override
    public synchronized void importMetadata(YElement element, Ancestors ancestors) throws YaddaException {
        imported.put(element.getId(), element);
        importedAncestors.put(element.getId(), ancestors);
    }

    /** @return the imported elements by id, in import order */
    public synchronized Map<String, YElement> getImported() {
        return new LinkedHashMap<String, YElement>(imported);
    }

    /** @return the ancestors the element with this id was imported with */
    public synchronized Ancestors getImportedAncestors(String id) {
        return importedAncestors.get(id);
    }

    /** @return per matched element id, whether its metadata were in the store when matched */
    public synchronized Map<String, Boolean> getMatched() {
        return new LinkedHashMap<String, Boolean>(matched);
    }

    /** @return the ext ids cleaned, in order */
    public synchronized List<String> getCleaned() {
        return new ArrayList<String>(cleaned);
    }
}
