/*
 * Runs CollectNextId on the current thread over a list of ids and reads back the ids it put into a
 * FastIdCache under given Conditions. Each run starts from a new id cache, a new ancestor cache,
 * an empty set and a zero counter, so runs share only the fixture's catalog.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source.cachebuilder;

import static org.junit.jupiter.api.Assertions.*;
import static pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture.*;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.FastIdCache;

class CollectNextIdTest {

    private final SourceFixture f = new SourceFixture();

    private FastIdCache run(Conditions conditions, String... ids) {
        FastIdCache cache = new FastIdCache();
        new CollectNextId(List.of(ids), cache, f.ancestorCache(), conditions, new HashSet<String>(), f.catalog, f.browser,
                new AtomicInteger()).run();
        return cache;
    }

    /**
     * Polling empties the cache, and the result is a set, so the order is not checked.
     */
    private Set<String> ids(Conditions conditions, String... ids) {
        FastIdCache cache = run(conditions, ids);
        Set<String> result = new HashSet<String>();
        while (cache.hasNext()) {
            result.add(cache.poll());
        }
        return result;
    }

    /**
     * Reorders its arguments into the Conditions constructor's order; the sixth constructor
     * argument is always false here.
     */
    private static Conditions cond(Date to, Date cutoff, boolean onlyPreprocessed, boolean onlyDeleted, boolean children,
            boolean forceChildren, boolean institutions) {
        return new Conditions(onlyPreprocessed, to, cutoff, children, onlyDeleted, false, institutions, forceChildren);
    }

    @Test
    void toDateAndOnlyDeleted() {
        // J, changed at T1, passes a to-date of T1, while A4 and P, changed at T3, do not; without
        // a to-date all three pass.
        assertEquals(Set.of(J), ids(cond(T1, null, false, false, false, false, false), J, A4, P));
        assertEquals(Set.of(J, A4, P), ids(cond(null, null, false, false, false, false, false), J, A4, P));
        // onlyDeleted keeps deleted A3 and drops live A1.
        assertEquals(Set.of(A3), ids(cond(null, null, false, true, false, false, false), A1, A3));
    }

    @Test
    void refreshByLastProcessingAndCutoffAndOnlyPreprocessed() {
        f.catalog.setAncestors(A1, f.ancestorCache().getAncestors(A1)); // processed at T1, as changed
        // A1 was processed and has not changed since, so it is dropped, while A2 has no recorded
        // processing.
        assertEquals(Set.of(A2), ids(cond(null, null, false, false, false, false, false), A1, A2));
        assertEquals(Set.of(A1, A2), ids(cond(null, T1, false, false, false, false, false), A1, A2));
        assertEquals(Set.of(A2), ids(cond(null, T0, false, false, false, false, false), A1, A2));
        // onlyPreprocessed keeps only A1, the element with recorded ancestors.
        assertEquals(Set.of(A1), ids(cond(null, T2, true, false, false, false, false), A1, A2));
    }

    @Test
    void childrenAreAddedOnSignificantChangesOrWhenForced() {
        f.catalog.setAncestors(V, f.ancestorCache().getAncestors(V));
        Conditions children = cond(null, T2, false, false, true, false, false);
        // With V unchanged since processing, only V itself comes back.
        assertEquals(Set.of(V), ids(children, V));
        f.put(element(V, "Volume", J, "Vol 2"), T1);
        // Renaming V adds its live children but not deleted A3.
        assertEquals(Set.of(V, A1, A2, A4), ids(children, V));

        // forced: every descendant, but none below a base-level element
        f.put(element(E + "s", "Section", A1, "s"), T1);
        Conditions forced = cond(null, null, false, false, false, true, false);
        assertEquals(Set.of(J, V, A1, E + "s", A2, A4), ids(forced, J));
        // Starting from J, the section s under A1 is included; starting from A1 gives A1 alone.
        assertEquals(Set.of(A1), ids(forced, A1));
    }

    @Test
    void publisherInstitutionsAreAddedWithTheirRole() {
        FastIdCache cache = run(cond(null, null, false, false, false, false, true), J);
        // J's publisher P comes with its role as attribute. The editor ED is not added, hence two
        // entries.
        assertEquals(Set.of("publisher"), cache.getAttributes(P));
        assertEquals(Set.of(), cache.getAttributes(J));
        assertEquals(2, cache.size());
        assertTrue(Set.of(cache.poll(), cache.poll()).containsAll(Set.of(J, P)));
    }
}
