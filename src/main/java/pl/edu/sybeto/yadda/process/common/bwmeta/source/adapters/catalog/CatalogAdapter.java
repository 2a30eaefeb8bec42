/*
 * Loads one object by id from the catalog data source and wraps it as an EnrichedPayload. read
 * picks the element or non-element lookup from the id's type, and both paths follow the same
 * outcome rules. A missing record, a live record with no object, or an object whose id differs
 * from the requested one yields null. A record marked deleted yields a deleted payload carrying
 * only its timestamps. For live objects createPayload turns catalog tags into state, collections
 * and licenses, and the data sources factory must be injected through the setter before read is
 * called.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters.catalog;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YExportable;
import pl.edu.sybeto.yadda.catalog.DataSourcesFactory;
import pl.edu.sybeto.yadda.catalog.ModelDataSourceException;
import pl.edu.sybeto.yadda.model.ElementComplete;
import pl.edu.sybeto.yadda.model.EnrichedObject;
import pl.edu.sybeto.yadda.model.source.YModelSource;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters.Adapter;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.tools.IdTypeHelper;

/**
 * Catalog lookup errors and missing or mismatched records surface as a null result rather than an
 * exception, so callers must check for null.
 */
public class CatalogAdapter implements Adapter {

    private static final Logger log = LoggerFactory.getLogger(CatalogAdapter.class);
    
    /**
     * Set only through setDataSourcesFactory; read dereferences it on every call, so it must be
     * present first.
     */
    private DataSourcesFactory dataSourcesFactory;
    
    
    /* (non-Javadoc)
     * @see pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters.Adapter#read(java.lang.String)
     */
    @Override
    public EnrichedPayload<Object> read(String id) {
        log.debug("Reading from Catalog object with id:{}", id);
        try {
            // The data source is fetched on each read, so a lookup error here or in the helpers
            // lands in the catch below.
            YModelSource ySource = dataSourcesFactory.getYCatalogDataSource();
            EnrichedPayload<Object> result;
            // Element ids need the complete element, with ancestors and security, while other ids
            // need only the exportable.
            if (isElement(id)) {
                result = readElement(id, ySource);
            } else {
                result = readNonElement(id, ySource);
            }
            return result;
        } catch (ModelDataSourceException e) {
            // The exception is logged and not rethrown, so control falls through to the null
            // return below.
            log.warn("Error while retrieving object from catalog with id="+id, e);
        }
        return null;
    }

    /**
     * @throws ModelDataSourceException 
     */
    private EnrichedPayload<Object> readElement(String extId, YModelSource ySource) throws ModelDataSourceException {
        EnrichedPayload<Object> result;
        EnrichedObject<ElementComplete<YElement>> enrichedElement = ySource.getEnrichedElementComplete(extId);
        if (enrichedElement == null) {
            log.warn("No object (element) found in catalog with id={}", extId);
            return null;
        }
        // Deletion is checked before the object is touched, since a deleted record is turned into
        // a payload without reading its object.
        if (enrichedElement.isDeleted()) {
            result = createDeletedPayload(extId, enrichedElement);
        } else {
            ElementComplete<YElement> element = enrichedElement.getObject();
            if (element == null || element.getElement() == null) {
                log.warn("Element is not marked as deleted, but no associated object found. id=={}", extId);
                return null;
            }
            // A record returned under a different id is dropped rather than passed on under the
            // wrong id.
            if (!extId.equals(element.getElement().getId())) {
                log.warn("Catalog element id={} not matching given id={}", element.getElement().getId(), extId);
                return null;
            }
            result = createPayload(element.getElement(), enrichedElement);
            // Ancestors and security come from the complete element and are set only on this path;
            // non-element payloads do not get them here.
            result.setAncestors(element.getAncestors());
            result.setSecurity(element.getSecurityEntry());
        }
        return result;
    }

    /**
     * @throws ModelDataSourceException 
     */
    private EnrichedPayload<Object>  readNonElement(String extId, YModelSource ySource) throws ModelDataSourceException {
        EnrichedPayload<Object> result;
        EnrichedObject<YExportable> enrichedExportable = ySource.getEnrichedExportable(extId);
        if (enrichedExportable == null) {
            log.warn("No object (non-element) found in catalog with id={}", extId);
            return null;
        }
        if (enrichedExportable.isDeleted()) {
            result = createDeletedPayload(extId, enrichedExportable);
        } else {
            YExportable exportable = enrichedExportable.getObject();
            if (exportable == null) {
                log.warn("Exportable is not marked as deleted, but no associated object found. id=={}", extId);
                return null;
            }
            // Same id guard as for elements: a mismatch gives null instead of a payload.
            if (!extId.equals(exportable.getId())) {
                log.warn("Catalog exportable id={} not matching given id={}", exportable.getId(), extId);
                return null;
            }
            result = createPayload(exportable, enrichedExportable);
        }
        return result;
    }

    
    /**
     * Builds a live payload from the object's tags. Each tag is tested against the four prefixes
     * in order, and replace removes every occurrence of the prefix text, not only the leading one.
     * Example: tags STATE:ready, collection:c1, license:open and content-license:cc give state
     * ready, collections {c1}, licenses {open} and content licenses {cc}. Tags with none of the
     * prefixes are ignored; with no tags all three sets stay empty and state stays null.
     */
    private EnrichedPayload<Object> createPayload(YExportable exportable, EnrichedObject<?> object) {
        String state = null;
        Set<String> licenses = new HashSet<String>();
        Set<String> collections = new HashSet<String>();
        Set<String> contentLicenses = new HashSet<String>();
        if (object.getTags() != null) {
            for (String tag : object.getTags()) {
                if (tag.startsWith("STATE:")) {
                    // If several STATE: tags occur, the last one iterated wins.
                    state = tag.substring("STATE:".length());
                } else if (tag.startsWith("collection:")) {
                    collections.add(tag.replace("collection:", ""));
                } else if (tag.startsWith("license:")) {
                    licenses.add(tag.replace("license:", ""));
                } else if (tag.startsWith("content-license:")) {
                    contentLicenses.add(tag.replace("content-license:", ""));
                }
            }
        }
        // The payload id is taken from the exportable itself, which both callers have already
        // checked equals the requested id.
        EnrichedPayload<Object> result = new EnrichedPayload<Object>(exportable.getId(), exportable, collections, licenses);
        result.setContentLicenses(contentLicenses);
        result.setState(state);
        // Live payloads use the object timestamp, while deleted payloads below use the entity
        // timestamp.
        result.setElementTimestamp(object.getTimestamp());
        result.setCreationTimestamp(object.getCreationTimestamp());
        return result;
    }

    private EnrichedPayload<Object> createDeletedPayload(String id, EnrichedObject<?> object) {
        EnrichedPayload<Object> result = EnrichedPayload.newDeletedEnrichedPayload(id);
        result.setElementTimestamp(object.getEntityTimestamp());
        result.setCreationTimestamp(object.getCreationTimestamp());
        return result;
    }
    
    
    /**
     * The read path is chosen by comparing the type IdTypeHelper reports with element; any other
     * type, null included, takes the non-element path.
     */
    private boolean isElement(String id) {
        return "element".equals(IdTypeHelper.getYaddaIdType(id));
    }

    public void setDataSourcesFactory(DataSourcesFactory dataSourcesFactory) {
        this.dataSourcesFactory = dataSourcesFactory;
    }

}
