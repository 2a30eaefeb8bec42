/*
 * Checks that the ancestors node fills a live payload's ancestors from the fixture's cache on the
 * same object, and leaves the ancestors already set on a deleted payload untouched.
 */
package pl.edu.sybeto.yadda.process.node;

import static org.junit.jupiter.api.Assertions.*;
import static pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

class AncestorsGeneratorNodeTest {

    @Test
    void liveElementsGetTheirAncestorsDeletedOnesKeepTheirs() throws Exception {
        SourceFixture f = new SourceFixture();
        AncestorsGeneratorNode node = new AncestorsGeneratorNode();
        node.setAncestorCache(f.ancestorCache());

        YElement a1 = (YElement) f.catalog.getEnrichedExportable(A1).getObject();
        EnrichedPayload<YElement> live = new EnrichedPayload<YElement>(A1, a1, Set.of("c"), Set.of());
        // The node returns the very payload it received, with the ancestors set on it.
        assertSame(live, node.process(live, ctx()));
        // The path runs from the element upward: article, then volume, then journal.
        assertEquals(List.of(A1, V, J), path(live.getAncestors()));
        // The parent in the hierarchy is the volume, and its default name is carried over from the
        // cache.
        assertEquals("Vol 1", live.getAncestors().getParentInHierarchy(H).getDefaultName());

        // A deleted payload carries no element to look up, so whatever ancestors it brought must
        // come back as the same instance.
        EnrichedPayload<YElement> deleted = EnrichedPayload.newDeletedEnrichedPayload(A3);
        Ancestors kept = new Ancestors();
        deleted.setAncestors(kept);
        assertSame(kept, node.process(deleted, ctx()).getAncestors());
    }
}
