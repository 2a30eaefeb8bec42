/*
 * Tests three metadata nodes over one batch holding a live payload with ancestors, a null entry, a
 * deleted payload and a second live payload. The importer node imports live elements only when the
 * context flag, or without it the node's default, is true. The matcher matches every live element
 * whatever the flag, and the cleaner cleans the id of every non-null payload, deleted ones
 * included. The stub importer records each call so the tests can inspect them.
 */
package pl.edu.sybeto.yadda.process.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.stubs.StubMetadataImporter;

class MetadataNodesTest {

    private final StubMetadataImporter mdi = new StubMetadataImporter();
    private final YElement a = new YElement("a");
    private final Ancestors ancestors = new Ancestors();
    /**
     * Arrays.asList allows the null entry, which checks that every node skips it.
     */
    private final List<EnrichedPayload<YElement>> batch = Arrays.asList(new EnrichedPayload<>("a", a, null, null),
            null, EnrichedPayload.newDeletedEnrichedPayload("gone"),
            new EnrichedPayload<>("b", new YElement("b"), null, null));

    MetadataNodesTest() {
        // Only "a" gets ancestors, so only its import can carry them.
        batch.get(0).setAncestors(ancestors);
    }

    /**
     * A null value leaves the key out entirely, so the node's default applies.
     */
    private static ProcessContext ctx(Serializable indexRefmeta) {
        Map<String, Serializable> params = new HashMap<>();
        if (indexRefmeta != null) {
            params.put(MetadataImporterNode.CONTEX_KEY, indexRefmeta);
        }
        return new ProcessContext("p", "n", params);
    }

    @Test
    void importerFollowsIndexRefmetaOrItsDefault() throws Exception {
        MetadataImporterNode node = new MetadataImporterNode();
        node.setMetadataImporter(mdi);
        node.store(batch, ctx(null)); // off by default
        node.store(batch, ctx("yes")); // only "true", in any case, switches it on
        assertTrue(mdi.getImported().isEmpty());
        node.store(batch, ctx("TRUE"));
        // The deleted and null entries are skipped, and the live ones keep their batch order.
        assertEquals(List.of("a", "b"), new ArrayList<>(mdi.getImported().keySet()));
        // The importer passes on the very ancestors object attached to the payload.
        assertSame(ancestors, mdi.getImportedAncestors("a"));

        StubMetadataImporter byDefault = new StubMetadataImporter();
        node.setMetadataImporter(byDefault);
        node.setProcessByDefault(true);
        // An explicit false overrides a default of true.
        node.store(batch, ctx(false));
        assertTrue(byDefault.getImported().isEmpty());
        node.store(batch, ctx(null));
        // With no flag the default of true applies, so both live elements are imported.
        assertEquals(2, byDefault.getImported().size());
    }

    @Test
    void matcherMatchesEveryElement() throws Exception {
        MetadataMatcherNode node = new MetadataMatcherNode();
        node.setMetadataImporter(mdi);
        // Only "a" is imported beforehand, so it matches and "b" does not, even though the context
        // flag is false.
        mdi.importMetadata(a, null);
        node.store(batch, ctx(false));
        assertEquals(Map.of("a", true, "b", false), mdi.getMatched());
    }

    @Test
    void cleanerCleansEveryPayloadIdIncludingDeleted() throws Exception {
        MetadataCleanerNode node = new MetadataCleanerNode();
        node.setMetadataImporter(mdi);
        mdi.importMetadata(a, ancestors);
        node.store(batch, ctx(null));
        // The deleted id is cleaned as well, the null entry is skipped, and cleaning removes "a"
        // from the imported records.
        assertEquals(List.of("a", "gone", "b"), mdi.getCleaned());
        assertTrue(mdi.getImported().isEmpty());
    }
}
