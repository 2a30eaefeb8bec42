/*
 * Holds an in-memory catalog, a browser over it and a catalog adapter, filled with a small journal
 * hierarchy, and builds the source components that read from them. The constructor stores every
 * element through put at a chosen time in collection c, then deletes A3, stores the two
 * institutions and marks A4 and P dirty. Each call to ancestorCache or factory creates new
 * components, but all of them sit on the same catalog and adapter, so a later put in a test
 * reaches every one of them.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source;

import java.io.Serializable;
import java.util.*;
import java.util.concurrent.Callable;

import org.springframework.core.task.TaskExecutor;

import net.sf.ehcache.CacheManager;
import pl.edu.sybeto.yadda.bwmeta.model.*;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.client.model.factory.YElementAncestorFactory;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters.catalog.CatalogAdapter;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.SimpleAncestorCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.iterators.CatalogIteratorFactory;
import pl.edu.sybeto.yadda.process.common.cache.dao.ehcache.SimpleCacheWrapper;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.iterator.ISourceIterator;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.stubs.InMemoryBrowser;
import pl.edu.sybeto.yadda.stubs.InMemoryCatalog;

/**
 * Catalog of the source tests, all in collection c: journal J (publisher institution P, editor
 * institution E) &gt; volume V &gt; articles A1, A2, A3 (deleted), A4; changed at T1 except A4, P and E
 * (T3, after the range [T0, T2)); A4 and P dirty.
 */
public class SourceFixture {
    /**
     * E is the element id prefix, so J is "bwmeta1.element.j"; the editor institution's id is ED
     * because E is taken by the prefix.
     */
    public static final String H = "bwmeta1.hierarchy-class.hierarchy_Journal", E = "bwmeta1.element.";
    public static final String J = E + "j", V = E + "v", A1 = E + "a1", A2 = E + "a2", A3 = E + "a3", A4 = E + "a4",
            P = "bwmeta1.institution.p", ED = "bwmeta1.institution.e";
    /**
     * Date counts milliseconds, so each time is one second after the one before: T1 = T0 + 1000,
     * T2 = T0 + 2000, T3 = T0 + 3000.
     */
    public static final Date T0 = new Date(1000000000000L), T1 = new Date(T0.getTime() + 1000),
            T2 = new Date(T0.getTime() + 2000), T3 = new Date(T0.getTime() + 3000);

    public final InMemoryCatalog catalog = new InMemoryCatalog();
    public final InMemoryBrowser browser = new InMemoryBrowser(catalog);
    public final CatalogAdapter adapter = new CatalogAdapter();

    public SourceFixture() {
        adapter.setDataSourcesFactory(catalog);
        YElement journal = element(J, "Journal", null, "Acta");
        journal.addContributor(institution("publisher", P));
        journal.addContributor(institution("editor", ED));
        put(journal, T1);
        put(element(V, "Volume", J, "Vol 1"), T1);
        for (String a : new String[] {A1, A2, A3}) {
            put(element(a, "Article", V, a), T1);
        }
        put(element(A4, "Article", V, A4), T3);
        // A3 is stored first and then deleted at T1, so the catalog still knows A3, as deleted.
        catalog.delete(A3, T1);
        // Institutions are put without a collection, unlike elements, which go through put.
        catalog.put(new YInstitution(P), T3);
        catalog.put(new YInstitution(ED), T3);
        catalog.markDirty(A4);
        catalog.markDirty(P);
    }

    /**
     * The element gets one name and one structure in H whose current level is the prefix plus
     * level, e.g. "Article" gives "bwmeta1.level.hierarchy_Journal_Article". Only the direct
     * parent is recorded, and a null parent, as for J, leaves none.
     */
    public static YElement element(String id, String level, String parent, String name) {
        YElement e = new YElement(id);
        e.addName(new YName(null, name, null));
        YStructure s = new YStructure(H);
        s.setCurrent(new YCurrent("bwmeta1.level.hierarchy_Journal_" + level));
        if (parent != null) {
            s.addAncestor(new YAncestor(null, parent));
        }
        e.addStructure(s);
        return e;
    }

    private static YContributor institution(String role, String id) {
        YContributor c = new YContributor(role, true);
        c.setIdentity(id);
        c.addName(new YName(null, role, null));
        return c;
    }

    /**
     * Calling it again with an id already stored changes that element, as the tests do to rename V
     * to "Vol 2".
     */
    public void put(YElement e, Date t) {
        catalog.put(e, t, "collection:c");
    }

    /**
     * Each call builds a fresh cache with its own wrapper, so ancestors read by one cache are not
     * seen by another.
     */
    public SimpleAncestorCache ancestorCache() {
        return new SimpleAncestorCache(adapter, new SimpleCacheWrapper<String, Ancestors>(100), new YElementAncestorFactory(), Set.of(H));
    }

    /**
     * Set.of throws on a repeated or null skipped id, so each id may be given only once.
     */
    public EnrichedPayloadSourceIteratorFactory factory(TaskExecutor executor, CacheManager cacheManager, String... skipped) throws Exception {
        IdCacheBuilder builder = new IdCacheBuilder();
        builder.setDataSourcesFactory(catalog);
        builder.setBrowserFacade(browser);
        builder.setTaskExecutor(executor);
        builder.setTaskExecutorPoolSize(2);
        builder.setTaskExecutorPoolInterval(10);
        builder.setTaskExecutorChunkSize(3);
        builder.setSkippedIds(Set.of(skipped));
        CatalogIteratorFactory catalogIterators = new CatalogIteratorFactory();
        catalogIterators.setCatalogFacade(catalog);
        EnrichedPayloadSourceIteratorFactory factory = new EnrichedPayloadSourceIteratorFactory();
        factory.setIdCacheBuilder(builder);
        factory.setCatalogIteratorFactory(catalogIterators);
        factory.setAdapter(adapter);
        factory.setAncestorFactory(new YElementAncestorFactory());
        factory.setSupportedHierarchies(Set.of(H));
        factory.setMaxAncestorsInMemoryCache(100);
        factory.setCacheManager(cacheManager);
        factory.afterPropertiesSet();
        return factory;
    }

    /** Ext ids of the ancestors in the journal hierarchy, from the element up (null: none). */
    public static List<String> path(Ancestors ancestors) {
        // A null Ancestors gives null rather than an empty list, so tests can tell "no ancestors"
        // from an empty path.
        if (ancestors == null) {
            return null;
        }
        List<String> ids = new ArrayList<String>();
        // Only hierarchy H is read, and the list starts with the element itself, as in
        // SimpleAncestorCacheTest, where A1 gives [A1, V, J].
        for (Ancestor a : ancestors.getAncestorsOfHierarchy(H)) {
            ids.add(a.getExtid());
        }
        return ids;
    }

    public static ProcessContext ctx(Object... keysAndValues) {
        Map<String, Serializable> params = new HashMap<String, Serializable>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key or non-Serializable value throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], (Serializable) keysAndValues[i + 1]);
        }
        return new ProcessContext("p1", "test", params);
    }

    /** Payloads by id, in the order iterated. */
    public static Map<String, EnrichedPayload<Object>> drain(ISourceIterator<EnrichedPayload<Object>> it) {
        // A repeated id keeps the position of its first payload but holds the last one, as
        // LinkedHashMap.put does.
        Map<String, EnrichedPayload<Object>> result = new LinkedHashMap<String, EnrichedPayload<Object>>();
        while (it.hasNext()) {
            EnrichedPayload<Object> p = it.next();
            result.put(p.getId(), p);
        }
        return result;
    }

    /**
     * IdCacheBuilder.collect always waits 5 s for its tasks to start (tested once with that wait). With a
     * synchronous executor they are done before it, so the wait is ended by interrupting it.
     */
    public static <T> T noWait(Callable<T> call) throws Exception {
        // Setting the flag first makes the wait inside the call return at once. The finally clears
        // it with Thread.interrupted so it does not reach later code, even when the call throws.
        Thread.currentThread().interrupt();
        try {
            return call.call();
        } finally {
            Thread.interrupted();
        }
    }
}
