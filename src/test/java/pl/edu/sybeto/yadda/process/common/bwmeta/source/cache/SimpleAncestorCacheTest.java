/*
 * Checks that SimpleAncestorCache keeps ancestors read from the catalog until clear, and that it
 * gives null for a deleted element and for an institution.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source.cache;

import static org.junit.jupiter.api.Assertions.*;
import static pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture;

class SimpleAncestorCacheTest {

    @Test
    void parentsReadOnceAreReusedUntilCleared() {
        SourceFixture f = new SourceFixture();
        SimpleAncestorCache cache = f.ancestorCache();
        assertEquals(List.of(A1, V, J), path(cache.getAncestors(A1)));

        // A2 shares parent V, already cached by A1's lookup, so the rename stays unseen until
        // clear.
        f.put(element(V, "Volume", J, "Vol 2"), T1);
        assertEquals("Vol 1", cache.getAncestors(A2).getParentInHierarchy(H).getDefaultName());
        cache.clear();
        assertEquals("Vol 2", cache.getAncestors(A2).getParentInHierarchy(H).getDefaultName());
        assertNull(cache.getAncestors(A3));
        assertNull(cache.getAncestors(P));
    }
}
