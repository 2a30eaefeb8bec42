/*
 * Builds the source iterators that processes use to read EnrichedPayload objects. Each create
 * method reads its options from the ProcessContext aux params and makes a new SimpleAncestorCache
 * over the shared cacheWrapper. It then builds Conditions, has the IdCacheBuilder gather the ids
 * to process into an IdCache, and wraps the adapter, the id cache and the ancestor cache in an
 * EnrichedPayloadSourceIterator. afterPropertiesSet must run before any create method, because it
 * creates the cacheWrapper those methods hand out. destroy shuts down the id builder first and
 * then the cache manager, if there is one.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import net.sf.ehcache.CacheManager;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.client.model.UpdateRequest;
import pl.edu.sybeto.yadda.client.model.factory.AncestorFactory;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.desklight.model.reference.Serializer;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters.Adapter;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.AncestorCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.IdCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.RuntimeIdCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.SimpleAncestorCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cachebuilder.Conditions;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.iterators.CatalogIteratorFactory;
import pl.edu.sybeto.yadda.process.common.cache.dao.ehcache.CacheWrapper;
import pl.edu.sybeto.yadda.process.common.cache.dao.ehcache.EhcacheWrapper;
import pl.edu.sybeto.yadda.process.common.cache.dao.ehcache.SimpleCacheWrapper;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.iterator.ISourceIterator;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.catalog.CountingIterator;
import pl.edu.sybeto.yadda.service2.editor.EditEvent;

/**
 * This is a main entry point for all processes using EnrichedPayload as a source of their data.
 * <br/>
 * This means that you don't have to worry how to build EnrichedPayloadSourceIterator for your process.
 * Just create an instance of EnrichedPayloadSourceIteratorFactory, call one of createXxxSourceIterator
 * method and then pass result to your processes.
 */
public class EnrichedPayloadSourceIteratorFactory implements DisposableBean, InitializingBean {

    protected final Logger log = LoggerFactory.getLogger(EnrichedPayloadSourceIteratorFactory.class);

    /**
     * Name of the Ehcache region that EhcacheWrapper uses for ancestors; it is not used when no
     * CacheManager is set.
     */
    private static final String CACHE_ANCESTORS = "getAncestors";

    private CatalogIteratorFactory catalogIteratorFactory;

    private IdCacheBuilder idCacheBuilder;

    private CacheManager cacheManager;

    private Adapter adapter;

    /**
     * Created once in afterPropertiesSet and passed to every SimpleAncestorCache made here, so
     * cached ancestors outlive a single iterator and are shared by all of them.
     */
    private CacheWrapper<String, Ancestors> cacheWrapper;

    private AncestorFactory<YElement> ancestorFactory;

    private Set<String> supportedHierarchies;

    /**
     * Used as the value of the "processContributorInstitutions" aux param whenever a context does
     * not set it.
     */
    private boolean processContributorInstitutionsByDefault;

    private int maxAncestorsInMemoryCache;

    private int ancestorSkipMode;

    private long timeToIdleAncestorInCache;

    private boolean physicalAncestorInCache;

    private boolean eternalAncestorInCache;

    private Serializer<Object> ancestorSerializer;

    @Override
    public void afterPropertiesSet() throws Exception {
        // With a CacheManager, the serializer, time-to-idle, eternal and physical settings all
        // apply; without one, only maxAncestorsInMemoryCache reaches the SimpleCacheWrapper and
        // the other settings are ignored.
        if (cacheManager != null) {
            cacheWrapper = new EhcacheWrapper<String, Ancestors>(CACHE_ANCESTORS, cacheManager, ancestorSerializer, maxAncestorsInMemoryCache,
                    timeToIdleAncestorInCache, eternalAncestorInCache, physicalAncestorInCache);
        }
        else {
            cacheWrapper = new SimpleCacheWrapper<String, Ancestors>(maxAncestorsInMemoryCache);
        }
    }

    /**
     * Create a standard iterator over EnrichedPayload and a time period specified via ProcessContext.
     * <br/>
     * Last-modify-date range, processChildren and onlyDeleted flags are taken into account.
     */
    public ISourceIterator<EnrichedPayload<Object>> createDateRangeSourceIterator(ProcessContext ctx, boolean onlyPreprocessed, boolean onlyDeleted, boolean processChildren) throws YaddaException {

        Date from = getDateContextParam(ctx, "from");
        Date to = getDateContextParam(ctx, "to");
        // An absent or future upper bound is clamped to the current time, so a "to" set to
        // tomorrow becomes now and the range never reaches past the moment of the call.
        if (to == null || to.after(new Date())) {
            to = new Date();
        }
        // cutoffDate only reaches the Conditions in the non-forced branch; a forced run passes
        // null instead.
        Date cutoffDate = getDateContextParam(ctx, "cutoffDate");
        boolean forceProcessAll = getBooleanContextParam(ctx, "forceProcessAll", false);
        // Unlike the other flags, forceProcessChildren defaults to true when the context does not
        // set it.
        boolean forceProcessChildren = getBooleanContextParam(ctx, "forceProcessChildren", true);
        boolean skipBuildingIdBag = getBooleanContextParam(ctx, "skipBuildingIdBag", false);
        boolean onlyPacksImporterManaged = getBooleanContextParam(ctx, "processOnlyManagedByPacksImporter", false);
        boolean processContributorInstitutions = getBooleanContextParam(ctx, "processContributorInstitutions", processContributorInstitutionsByDefault);

        // May be null; ArrayUtils.add returns a new array, so a null tags array becomes a
        // one-element array holding only the packs-importer tag.
        String[] tags = (String[]) ctx.getAuxParam("tags");

        if (onlyPacksImporterManaged)
            tags = (String[]) ArrayUtils.add(tags, "MANAGED_BY_PACKS_IMPORTER");

        // May be null, and is passed as is to the catalog iterator.
        String collection = (String)ctx.getAuxParam("collection");

        IdCache idCache;

        // Create Ancestor Cache
        AncestorCache ancestorCache = new SimpleAncestorCache(adapter, cacheWrapper, ancestorFactory, supportedHierarchies);

        // create and initialize iterator over EnrichedPayload
        if (forceProcessAll) {
            log.info("Invoked process with forceProcessAll flag. Some other conditions will be ignored (like date range). Indexes are cleared before start.");

            // A forced run discards both "from" and the clamped "to" and scans from the epoch (new
            // Date(0)) up to now.
            to = new Date();
            CountingIterator<String> rootIterator = catalogIteratorFactory.createIterator(new Date(0), to, tags, collection);

            // In forced mode, processChildren, onlyDeleted and cutoffDate are replaced by false,
            // false and null, whatever the caller passed.
            Conditions conditions = new Conditions(onlyPreprocessed, to, null, false, false, forceProcessAll, processContributorInstitutions, forceProcessChildren);
            // Collect Ids
            log.info("Starting process with parameters: {}; restricted to: collection={}, tags={}", new Object[]{conditions, collection, tags});

            // skipBuildingIdBag is only honoured in forced mode: ids are not gathered up front but
            // read from the root iterator by RuntimeIdCache, which gets the builder's live
            // skipped-id set.
            if (skipBuildingIdBag) {
                log.info("Building id list skipped.");
                idCache = new RuntimeIdCache(rootIterator, conditions, idCacheBuilder.getSkippedIds());
            }
            else {
                idCache = idCacheBuilder.collect(rootIterator, conditions, ancestorCache);
            }
        }
        else {
            // create and initialize iterator over EnrichedPayload
            CountingIterator<String> rootIterator = catalogIteratorFactory.createIterator(from, to, tags, collection);

            // The non-forced branch passes every caller flag and the context cutoffDate through
            // unchanged.
            Conditions conditions = new Conditions(onlyPreprocessed, to, cutoffDate, processChildren, onlyDeleted, forceProcessAll, processContributorInstitutions, forceProcessChildren);
            // Collect Ids
            log.info("Starting process with parameters: {}; restricted to: collection={}, tags={}", new Object[]{conditions, collection, tags});
            // Blocks until the builder's worker counter has dropped to zero.
            idCache = idCacheBuilder.collect(rootIterator, conditions, ancestorCache);
        }

        // finally create desired iterator
        return new EnrichedPayloadSourceIterator(adapter, idCache, ancestorCache);
    }

    /**
     * Create a special iterator over EnrichedPayload with ids taken from dirty catalog.
     * <br/>
     * Dates are ignored, the only conditions applied are cutoffDate, processChildren and onlyDeleted flags.
     */
    public ISourceIterator<EnrichedPayload<Object>> createDirtyDataSourceIterator(ProcessContext ctx, boolean onlyDeleted, boolean processChildren) throws YaddaException {

        Date cutoffDate = getDateContextParam(ctx, "cutoffDate");
        boolean forceProcessAll = getBooleanContextParam(ctx, "forceProcessAll", false);
        boolean processContributorInstitutions = getBooleanContextParam(ctx, "processContributorInstitutions", processContributorInstitutionsByDefault);

        // The whole context is handed to the catalog factory, which picks the dirty objects; no
        // date range is read here.
        CountingIterator<String> rootIterator = catalogIteratorFactory.createIteratorByDirtyObject(ctx);

        // Create Ancestor Cache
        AncestorCache ancestorCache = new SimpleAncestorCache(adapter, cacheWrapper, ancestorFactory, supportedHierarchies);

        // create and initialize iterator over EnrichedPayload
        Conditions conditions = new Conditions(false, null, cutoffDate, processChildren, onlyDeleted, forceProcessAll, processContributorInstitutions, false);
        // Collect Ids
        log.info("Starting dirtyData process with parameters: {}; restricted to: collection={}, tags={}", conditions);

        IdCache idCache = idCacheBuilder.collect(rootIterator, conditions, ancestorCache);

        // finally create desired iterator
        return new EnrichedPayloadSourceIterator(adapter, idCache, ancestorCache);
    }

    /**
     * Requires the aux param "updateRequest" to hold a List of UpdateRequest and throws a
     * RuntimeException when the key is absent. Ids are not gathered by worker tasks: collectSimple
     * returns a LazyIdCache over the requests.
     */
    public ISourceIterator<EnrichedPayload<Object>> createUpdateRequestSourceIterator(ProcessContext context, boolean onlyPreprocessed, boolean onlyDeleted, boolean processChildren) throws YaddaException {

        // verify context parameters
        if (!context.containsAuxParam("updateRequest"))
            throw new RuntimeException("Context must contain entry with key: UpdateRequest.CONTEXT_KEY!");
        boolean processContributorInstitutions = getBooleanContextParam(context, "processContributorInstitutions", processContributorInstitutionsByDefault);

        // A value under "updateRequest" that is not a List fails here with a ClassCastException.
        @SuppressWarnings({"unchecked"})
        List<UpdateRequest> dataToProcess = (List<UpdateRequest>) context.getAuxParam("updateRequest");

        // Create Ancestor Cache
        AncestorCache ancestorCache = new SimpleAncestorCache(adapter, cacheWrapper, ancestorFactory, supportedHierarchies);

        // create and initialize iterator over EnrichedPayload
        Conditions conditions = new Conditions(false, null, null, processChildren, onlyDeleted, false, processContributorInstitutions, false, true);

        // Collect Ids
        log.info("Starting updateRequest process with parameters: {};", conditions);

        IdCache idCache = idCacheBuilder.collectSimple(dataToProcess, conditions, ancestorCache);

        // finally create desired iterator
        return new EnrichedPayloadSourceIterator(adapter, idCache, ancestorCache);
    }

    /**
     * Builds an iterator over the edit events queued now (without waiting for more): the object ids
     * of the events become update requests, processed the way createUpdateRequestSourceIterator does.
     */
    public ISourceIterator<EnrichedPayload<Object>> createEditEventSourceIterator(ProcessContext ctx, BlockingQueue<EditEvent> processInput) throws YaddaException {
        // drainTo moves only the events queued at this moment and does not block; events queued
        // afterwards stay for the next call, and an empty queue yields an iterator over no
        // requests.
        List<EditEvent> events = new ArrayList<EditEvent>();
        processInput.drainTo(events);
        List<UpdateRequest> dataToProcess = new ArrayList<UpdateRequest>();
        for (EditEvent event : events) {
            // A null id array counts as empty. Every object id becomes its own UpdateRequest with
            // only the id set, and duplicates across events are kept.
            for (YaddaObjectID objectId : event.getObjectIDs() == null ? new YaddaObjectID[0] : event.getObjectIDs()) {
                UpdateRequest updateRequest = new UpdateRequest();
                updateRequest.setId(objectId.getId());
                dataToProcess.add(updateRequest);
            }
        }
        boolean processContributorInstitutions = getBooleanContextParam(ctx, "processContributorInstitutions", processContributorInstitutionsByDefault);
        AncestorCache ancestorCache = new SimpleAncestorCache(adapter, cacheWrapper, ancestorFactory, supportedHierarchies);
        // processChildren and onlyDeleted are both fixed to false for edit events.
        Conditions conditions = new Conditions(false, null, null, false, false, false, processContributorInstitutions, false, true);
        log.info("Starting editEvent process with parameters: {};", conditions);
        return new EnrichedPayloadSourceIterator(adapter, idCacheBuilder.collectSimple(dataToProcess, conditions, ancestorCache), ancestorCache);
    }

    /**
     * Any non-null value is read through toString and Boolean.parseBoolean, so "TRUE" gives true
     * while "yes" or "1" give false; only a missing param yields the default.
     */
    private boolean getBooleanContextParam(ProcessContext ctx, String paramName, boolean defaultResult) {
        Serializable d = ctx.getAuxParam(paramName);
        return (d != null) ? Boolean.parseBoolean(d.toString()) : defaultResult;
    }

    /**
     * Only java.util.Date values are accepted. A String or any other type makes the method throw
     * YaddaException instead of being parsed, and a missing param returns null.
     */
    private Date getDateContextParam(ProcessContext ctx, String paramName) throws YaddaException {
        Serializable d = ctx.getAuxParam(paramName);
        if (d != null) {
            if (d instanceof Date) {
                return (Date) d;
            }
            else {
                throw new YaddaException("Unsupported date/time format: " + d.toString());
            }
        }
        return null;
    }

    public void setCatalogIteratorFactory(CatalogIteratorFactory catalogIteratorFactory) {
        this.catalogIteratorFactory = catalogIteratorFactory;
    }

    public void setIdCacheBuilder(IdCacheBuilder idCacheBuilder) {
        this.idCacheBuilder = idCacheBuilder;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public void setAncestorFactory(AncestorFactory<YElement> ancestorFactory) {
        this.ancestorFactory = ancestorFactory;
    }

    public void setSupportedHierarchies(Set<String> supportedHierarchies) {
        this.supportedHierarchies = supportedHierarchies;
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void setProcessContributorInstitutionsByDefault(boolean processContributorInstitutionsByDefault) {
        this.processContributorInstitutionsByDefault = processContributorInstitutionsByDefault;
    }

    /**
     * Shutdown cacheManager if exists
     */
    @Override
    public void destroy() throws Exception {

        log.info("shutting down IdCacheBuilder");
        // Shuts down the builder's task executor before the ancestor caches are removed.
        idCacheBuilder.destroy();

        if (cacheManager != null) {
            log.info("shutting down cacheManager");
            // Removes every cache from the manager before shutting it down.
            cacheManager.removalAll();
            cacheManager.shutdown();
        }
    }

    public void setMaxAncestorsInMemoryCache(int maxAncestorsInMemoryCache) {
        this.maxAncestorsInMemoryCache = maxAncestorsInMemoryCache;
    }

    public void setTimeToIdleAncestorInCache(long timeToIdleAncestorInCache) {
        this.timeToIdleAncestorInCache = timeToIdleAncestorInCache;
    }

    public void setPhysicalAncestorInCache(boolean physicalAncestorInCache) {
        this.physicalAncestorInCache = physicalAncestorInCache;
    }

    public void setEternalAncestorInCache(boolean eternalAncestorInCache) {
        this.eternalAncestorInCache = eternalAncestorInCache;
    }

    public Serializer<Object> getAncestorSerializer() {
        return ancestorSerializer;
    }

    public void setAncestorSerializer(Serializer<Object> ancestorSerializer) {
        this.ancestorSerializer = ancestorSerializer;
    }

    public int getAncestorSkipMode() {
        return ancestorSkipMode;
    }

    public void setAncestorSkipMode(int ancestorSkipMode) {
        this.ancestorSkipMode = ancestorSkipMode;
    }
}
