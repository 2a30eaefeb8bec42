// Stand-in for the catalog server: its data sources (DataSourcesFactory, YModelSource) and its query facade (ICatalogFacade).
package pl.edu.sybeto.yadda.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YExportable;
import pl.edu.sybeto.yadda.bwmeta.model.YInstitution;
import pl.edu.sybeto.yadda.catalog.DataSourcesFactory;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.model.ElementAncestors;
import pl.edu.sybeto.yadda.model.ElementComplete;
import pl.edu.sybeto.yadda.model.EnrichedObject;
import pl.edu.sybeto.yadda.model.source.YModelSource;
import pl.edu.sybeto.yadda.service2.catalog.CountingIterator;
import pl.edu.sybeto.yadda.service2.catalog.ICatalogFacade;

/**
 * In-memory catalog: records (kept in the order first put) of model objects with tags, a
 * modification timestamp, a creation timestamp, deleted and dirty flags and the ancestors stored
 * for the element at its last processing. It is its own data source. Thread-safe.
 */
public class InMemoryCatalog implements DataSourcesFactory, YModelSource, ICatalogFacade<String> {

    private static class Record {
        YExportable object;
        List<String> tags = new ArrayList<String>();
        Date timestamp;
        Date creationTimestamp;
        boolean deleted;
        boolean dirty;
        Ancestors ancestors;
    }

    private final Map<String, Record> records = new LinkedHashMap<String, Record>();

    /**
     * Stores (or replaces) a live object with the given tags (e.g. "collection:c", "license:l",
     * "STATE:s") modified at the given time. Stored ancestors and the dirty flag are kept.
     */
    public synchronized void put(YExportable object, Date timestamp, String... tags) {
        Record record = records.get(object.getId());
        if (record == null) {
            record = new Record();
            record.creationTimestamp = timestamp;
            records.put(object.getId(), record);
        }
        record.object = object;
        record.deleted = false;
        record.timestamp = timestamp;
        record.tags = new ArrayList<String>(Arrays.asList(tags));
    }

    /**
     * Marks the record deleted at the given time; its object is dropped, its tags are kept.
     */
    public synchronized void delete(String id, Date timestamp) {
        Record record = get(id);
        record.object = null;
        record.deleted = true;
        record.timestamp = timestamp;
    }

    public synchronized void markDirty(String id) {
        get(id).dirty = true;
    }

    /**
     * Stores the ancestors the element was last processed with (null: never processed).
     */
    public synchronized void setAncestors(String id, Ancestors ancestors) {
        get(id).ancestors = ancestors;
    }

    public synchronized Ancestors getAncestors(String id) {
        return get(id).ancestors;
    }

    /**
     * @return the live objects, in the order first put
     */
    public synchronized List<YExportable> getObjects() {
        List<YExportable> result = new ArrayList<YExportable>();
        for (Record record : records.values()) {
            if (record.object != null) {
                result.add(record.object);
            }
        }
        return result;
    }

    private Record get(String id) {
        Record record = records.get(id);
        if (record == null) {
            throw new IllegalArgumentException("No record of id " + id);
        }
        return record;
    }

    // DataSourcesFactory

    @Override
    public YModelSource getYCatalogDataSource() {
        return this;
    }

    // YModelSource

    @Override
    public synchronized EnrichedObject<ElementComplete<YElement>> getEnrichedElementComplete(String extId) {
        Record record = records.get(extId);
        if (record == null) {
            return null;
        }
        YElement element = record.object instanceof YElement ? (YElement) record.object : null;
        return enrich(record, element == null ? null : new ElementComplete<YElement>(element, record.ancestors, null));
    }

    @Override
    public synchronized EnrichedObject<ElementAncestors<YElement>> getEnrichedElementWithAncestors(String id) {
        Record record = records.get(id);
        if (record == null) {
            return null;
        }
        YElement element = record.object instanceof YElement ? (YElement) record.object : null;
        return enrich(record, element == null ? null : new ElementAncestors<YElement>(element, null, record.ancestors));
    }

    @Override
    public synchronized EnrichedObject<YExportable> getEnrichedExportable(String id) {
        Record record = records.get(id);
        return record == null ? null : enrich(record, record.object);
    }

    @Override
    public synchronized YInstitution getInstitutionById(String id) {
        Record record = records.get(id);
        return record != null && record.object instanceof YInstitution ? (YInstitution) record.object : null;
    }

    private <T> EnrichedObject<T> enrich(Record record, T object) {
        EnrichedObject<T> result = new EnrichedObject<T>();
        result.setObject(object);
        result.setDeleted(record.deleted);
        result.setTags(new ArrayList<String>(record.tags));
        result.setTimestamp(record.timestamp);
        result.setEntityTimestamp(record.timestamp);
        result.setCreationTimestamp(record.creationTimestamp);
        return result;
    }

    // ICatalogFacade

    @Override
    public synchronized CountingIterator<String> queryIds(Date from, Date to, String[] tags) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Record> entry : records.entrySet()) {
            Date timestamp = entry.getValue().timestamp;
            if ((from == null || !timestamp.before(from)) && (to == null || timestamp.before(to))
                    && hasTags(entry.getValue().tags, tags)) {
                ids.add(entry.getKey());
            }
        }
        return iterator(ids);
    }

    @Override
    public synchronized CountingIterator<String> queryDirtyIds(String[] tags) {
        List<String> ids = new ArrayList<String>();
        for (Map.Entry<String, Record> entry : records.entrySet()) {
            if (entry.getValue().dirty && hasTags(entry.getValue().tags, tags)) {
                ids.add(entry.getKey());
            }
        }
        return iterator(ids);
    }

    private static boolean hasTags(Collection<String> recordTags, String[] tags) {
        return tags == null || recordTags.containsAll(Arrays.asList(tags));
    }

    private static CountingIterator<String> iterator(List<String> ids) {
        final Iterator<String> iterator = ids.iterator();
        return new CountingIterator<String>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public String next() {
                return iterator.next();
            }
        };
    }
}
