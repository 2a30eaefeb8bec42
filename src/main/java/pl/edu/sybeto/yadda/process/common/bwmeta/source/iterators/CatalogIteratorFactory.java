package pl.edu.sybeto.yadda.process.common.bwmeta.source.iterators;

import java.util.Date;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.service2.catalog.CountingIterator;
import pl.edu.sybeto.yadda.service2.catalog.ICatalogFacade;

/**
 * Turns the parameters of a process into catalog queries for the ids to process. A collection is
 * asked for as the catalog tag "collection:&lt;collection&gt;", besides the given tags.
 */
public class CatalogIteratorFactory {

    protected final Logger log = LoggerFactory.getLogger(CatalogIteratorFactory.class);

    private static final String COLLECTION_TAG_PREFIX = "collection:";

    private ICatalogFacade<String> catalogFacade;

    /**
     * Ids of the objects modified in [from, to) that carry every tag and belong to the collection.
     * A null start means from the beginning; null tags or collection mean no restriction.
     */
    public CountingIterator<String> createIterator(Date from, Date to, String[] tags, String collection) throws YaddaException {
        String[] queryTags = withCollection(tags, collection);
        Date start = from != null ? from : new Date(0);
        log.debug("Querying catalog for ids modified from {} to {} with tags {}", new Object[] {start, to, queryTags});
        return catalogFacade.queryIds(start, to, queryTags);
    }

    /**
     * Ids of the objects flagged dirty, restricted by the "tags" (String[]) and "collection"
     * (String) parameters of the process.
     */
    public CountingIterator<String> createIteratorByDirtyObject(ProcessContext ctx) throws YaddaException {
        String[] queryTags = withCollection((String[]) ctx.getAuxParam("tags"), (String) ctx.getAuxParam("collection"));
        log.debug("Querying catalog for dirty ids with tags {}", (Object) queryTags);
        return catalogFacade.queryDirtyIds(queryTags);
    }

    private String[] withCollection(String[] tags, String collection) {
        if (collection == null) {
            return tags;
        }
        return (String[]) ArrayUtils.add(tags, COLLECTION_TAG_PREFIX + collection);
    }

    public void setCatalogFacade(ICatalogFacade<String> catalogFacade) {
        this.catalogFacade = catalogFacade;
    }
}
