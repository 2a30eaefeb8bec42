/*
 * Runs the factory's three kinds of iterator — date range, dirty data and update requests — over
 * the SourceFixture catalog. drain gathers the payloads by id, and path gives the ancestor chain
 * that each result must carry.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source;

import static org.junit.jupiter.api.Assertions.*;
import static pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;
import pl.edu.sybeto.yadda.client.model.UpdateRequest;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

class EnrichedPayloadSourceIteratorFactoryTest {

    private final SourceFixture f = new SourceFixture();

    @Test
    void dateRangeGivesTheElementsChangedInTheRangeWithTheirAncestors() throws Exception {
        // A Spring ThreadPoolTaskExecutor must be initialized before it accepts tasks.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.initialize();
        CacheManager cacheManager = new CacheManager(new Configuration().name("ancestors-test"));
        EnrichedPayloadSourceIteratorFactory factory = f.factory(executor, cacheManager);

        // The range T0 to T2 in collection c, without forced children, must give J, V, A1, A2 and
        // A3. The deleted A3 comes with no ancestors. Destroying the factory must shut down the
        // cache manager it was given.
        Map<String, EnrichedPayload<Object>> payloads = drain(factory.createDateRangeSourceIterator(
                ctx("from", T0, "to", T2, "collection", "c", "forceProcessChildren", "false"), false, false, false));

        assertEquals(Set.of(J, V, A1, A2, A3), payloads.keySet());
        assertEquals(List.of(A1, V, J), path(payloads.get(A1).getAncestors()));
        assertEquals(List.of(J), path(payloads.get(J).getAncestors()));
        assertTrue(payloads.get(A3).isDeleted());
        assertNull(payloads.get(A3).getAncestors());
        factory.destroy();
        assertEquals(net.sf.ehcache.Status.STATUS_SHUTDOWN, cacheManager.getStatus());
    }

    @Test
    void forceProcessAllTakesTheWholeCatalogButTheSkippedIds() throws Exception {
        // A2 is passed as a skipped id. forceProcessAll then takes the whole catalog, whatever the
        // range, except A2, and A4's chain runs through V to J.
        EnrichedPayloadSourceIteratorFactory factory = f.factory(new SyncTaskExecutor(), null, A2);

        Map<String, EnrichedPayload<Object>> collected = noWait(() -> drain(factory.createDateRangeSourceIterator(
                ctx("from", T2, "to", T2, "forceProcessAll", "true"), false, true, false)));
        assertEquals(Set.of(J, V, A1, A3, A4, P, ED), collected.keySet());
        assertEquals(List.of(A4, V, J), path(collected.get(A4).getAncestors()));

        // skipBuildingIdBag streams the catalog's ids as they come
        Map<String, EnrichedPayload<Object>> streamed = drain(factory.createDateRangeSourceIterator(
                ctx("forceProcessAll", "true", "skipBuildingIdBag", "true"), false, false, false));
        // The streamed ids must come out in exactly this order.
        assertEquals(List.of(J, V, A1, A3, A4, P, ED), new ArrayList<String>(streamed.keySet()));

        // a long run of skipped ids is passed over
        String[] skipped = new String[100000];
        for (int i = 0; i < skipped.length; i++) {
            skipped[i] = E + "s" + i;
            f.put(element(skipped[i], "Article", V, skipped[i]), T1);
        }
        assertEquals(List.of(J, V, A1, A2, A3, A4, P, ED), new ArrayList<String>(drain(f.factory(new SyncTaskExecutor(), null, skipped)
                .createDateRangeSourceIterator(ctx("forceProcessAll", "true", "skipBuildingIdBag", "true"), false, false, false)).keySet()));
    }

    @Test
    void dirtyDataGivesTheDirtyObjectsOfTheCollection() throws Exception {
        EnrichedPayloadSourceIteratorFactory factory = f.factory(new SyncTaskExecutor(), null);

        // Dirty data limited to collection c gives only A4; without a collection, P is added.
        assertEquals(Set.of(A4), noWait(() -> drain(factory.createDirtyDataSourceIterator(ctx("collection", "c"), false, false))).keySet());
        Map<String, EnrichedPayload<Object>> all = noWait(() -> drain(factory.createDirtyDataSourceIterator(ctx(), false, false)));
        assertEquals(Set.of(A4, P), all.keySet());
        assertEquals(List.of(A4, V, J), path(all.get(A4).getAncestors()));
    }

    @Test
    void updateRequestsAreTakenWhateverTheirTimeWithTheChildren() throws Exception {
        EnrichedPayloadSourceIteratorFactory factory = f.factory(new SyncTaskExecutor(), null);
        ArrayList<UpdateRequest> requests = new ArrayList<UpdateRequest>();
        // Each request carries only an id.
        for (String id : new String[] {V, A3}) {
            requests.add(new UpdateRequest());
            requests.get(requests.size() - 1).setId(id);
        }

        // Requests for V and A3 must also bring V's children A1, A2 and A4, with full chains. A
        // context without "updateRequest" throws, while a null value gives an empty iterator.
        Map<String, EnrichedPayload<Object>> payloads = drain(factory.createUpdateRequestSourceIterator(ctx("updateRequest", requests), false, false, true));

        assertEquals(Set.of(V, A3, A1, A2, A4), payloads.keySet());
        assertEquals(List.of(A4, V, J), path(payloads.get(A4).getAncestors()));
        assertThrows(RuntimeException.class, () -> factory.createUpdateRequestSourceIterator(ctx(), false, false, true));
        assertFalse(factory.createUpdateRequestSourceIterator(ctx("updateRequest", null), false, false, true).hasNext());
    }
}
