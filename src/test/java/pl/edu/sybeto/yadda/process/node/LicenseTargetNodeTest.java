/*
 * Tests the licence-target node. initialize reads a licence configuration when processing is
 * switched on: inline content, a file location, or the default resource. It validates that
 * configuration against the schema and keeps the parsed result in the context. process applies the
 * rules of the payload's collection, updating its licences and recording editor tag operations and
 * archive save operations. The constructor wires an in-memory archive, a storage facade that only
 * records Save values, and titlegroup processor and picker modules under the keys the
 * configurations use.
 */
package pl.edu.sybeto.yadda.process.node;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidParameterException;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.DefaultResourceLoader;
import org.xml.sax.SAXException;

import pl.edu.sybeto.yadda.bwmeta.model.*;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.process.common.license.processor.YTitlegroupLicenseProcessorModule;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.license.processor.tags.YElsevierTitlegroupsLicensePicker;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.stats.error.fatality.InterruptProcessingException;
import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;
import pl.edu.sybeto.yadda.service2.storage.operation.StorageOperation;
import pl.edu.sybeto.yadda.stubs.InMemoryArchive;

class LicenseTargetNodeTest {

    /**
     * PUB is the public licence and TG the titlegroup licence the tests expect the titlegroup
     * module to produce. H is the journal hierarchy, ON the switch parameter and CONTENT the
     * parameter holding inline configuration.
     */
    static final String PUB = "aas.security.license.public", TG = "aas.security.license.elsevier:titlegroup:sample-open-archive",
            H = "bwmeta1.hierarchy-class.hierarchy_Journal", ON = "processLicenses", CONTENT = "license_config_content";

    /**
     * Archive objects are stored with tags, which the node reads to decide what to remove.
     */
    InMemoryArchive archive = new InMemoryArchive();
    LicenseTargetNode node = new LicenseTargetNode();

    /** A save operation as the node asks the storage to build it: path, tags to add and to remove. */
    record Save(String path, Set<String> add, List<String> remove) implements StorageOperation {
    }

    LicenseTargetNodeTest() throws Exception {
        node.setArchiveFacade(archive);
        // Records each save as a value built from the path, the object's tags and the removed
        // tags. Records compare by value, so whole lists of operations can be asserted with
        // equals.
        node.setStorageFacade((path, object, content, remove) -> new Save(path, Set.of(object.getTags()), List.of(remove)));
        node.setResourceLoader(new DefaultResourceLoader());
        // Used when the context gives neither inline content nor a location.
        node.setDefaultLicenseConfigLocation(new ClassPathResource("license/default-license-config.xml"));
        node.setLicenseConfigSchemaLocation("classpath:license/license-config.xsd");
        YTitlegroupLicenseProcessorModule titlegroups = new YTitlegroupLicenseProcessorModule();
        titlegroups.setTitleGroupFile(new ClassPathResource("elsevier/titlegroups.txt"));
        // Called by hand because no container initializes the module in this test.
        titlegroups.afterPropertiesSet();
        // The configuration entry "#titlegroup" selects this processor; the picker is registered
        // under "#titlegroups".
        node.setLicenseProcessorsMap(Map.of("#titlegroup", titlegroups));
        node.setLicensePickersMap(Map.of("#titlegroups", new YElsevierTitlegroupsLicensePicker()));
    }

    static ProcessContext ctx(Serializable... keysAndValues) {
        Map<String, Serializable> params = new HashMap<>();
        // Reads the arguments as key, value pairs; an odd count fails on the missing value, and
        // every key must be a String.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new ProcessContext("1", "licensing", params);
    }

    /** A collection with one data type; entries starting with '-' are removals (list them first). */
    static String col(String id, String type, String... entries) {
        // Ids and types go in unescaped, so they must not contain quotes or markup.
        StringBuilder b = new StringBuilder("<collection id='" + id + "'><data-type name='" + type + "'>");
        for (String e : entries) {
            // For example, col("c", "*", "-*", "x") yields a remove entry for * followed by an add
            // entry for x.
            b.append(e.startsWith("-") ? "<remove>" + e.substring(1) + "</remove>" : "<add>" + e + "</add>");
        }
        return b + "</data-type></collection>";
    }

    static String cfg(String collections) {
        return "<license-config>" + collections + "</license-config>";
    }

    /** An article of journal 2000-0027 with a plain-text fulltext, and a PDF (archive and web) in a directory. */
    static EnrichedPayload<YElement> article(String collection, String... licenses) {
        YElement e = new YElement("bwmeta1.element.art1");
        YStructure s = new YStructure(H);
        s.setCurrent(new YCurrent(YaddaIdConstants.ID_LEVEL_JOURNAL_ARTICLE));
        e.addStructure(s);
        YContentFile text = new YContentFile("plain-text");
        text.addLocation("yadda:/art1/text.txt");
        YContentFile pdf = new YContentFile("pdf");
        pdf.addLocation("yadda:/art1/art.pdf");
        pdf.addLocation("http://example.org/art.pdf");
        YContentDirectory dir = new YContentDirectory();
        dir.addEntry(pdf);
        e.addContent(text);
        e.addContent(dir);
        // Licences go into a mutable set; with none given, the payload starts with an empty one.
        EnrichedPayload<YElement> p = new EnrichedPayload<>(e.getId(), e, Set.of(collection), new HashSet<>(List.of(licenses)));
        Ancestor journal = new Ancestor();
        journal.setExtid("bwmeta1.element.j");
        journal.setLevelExtid(YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL);
        // The journal's ISSN sits on the cached ancestor, not on the element itself.
        journal.getAdditionalIdentifiers().put("bwmeta1.id-class.ISSN", "2000-0027");
        Ancestors ancestors = new Ancestors();
        // The cached ancestors under H hold only the journal.
        ancestors.setAncestorsOfHierarchy(H, List.of(journal));
        p.setAncestors(ancestors);
        return p;
    }

    @Test
    void tagsElementAndArchiveObjectsAndUpdatesPayloadLicences() throws Exception {
        // The text object also carries "other", which is neither a licence tag nor in any expected
        // removal.
        archive.put("/art1/text.txt", new byte[0], "license:old", "other");
        archive.put("/art1/art.pdf", new byte[0], "license:old");
        // For collection "col", every existing licence is removed ("*"), then the public licence
        // and whatever the titlegroup processor yields are added.
        ProcessContext c = ctx(ON, true, CONTENT, cfg(col("col", "*", "-*", PUB, "#titlegroup")));
        node.initialize(c);
        // The payload enters with the licence "old".
        EnrichedPayload<YElement> p = node.process(article("col", "old"), c);

        // the bwmeta and content tag operations on the element, merged into one
        assertEquals(1, p.getEditorOperations().size());
        TagOperation op = (TagOperation) p.getEditorOperations().get(0);
        assertEquals("bwmeta1.element.art1", op.getObject().getId());
        assertEquals(Set.of("license:" + PUB, "license:" + TG, "content-license:" + PUB, "content-license:" + TG),
                Set.of(op.getTagsToAdd()));
        // Only the licence tag is removed; the unrelated "other" tag on the archive object is left
        // alone.
        assertEquals(List.of("license:old"), List.of(op.getTagsToRemove()));
        assertEquals(Set.of(PUB, TG), p.getLicenses());
        // Content licences get the same pair as the metadata licences.
        assertEquals(Set.of(PUB, TG), p.getContentLicenses());

        // one save per archive object (the web copy of the PDF has none): the old licence goes, the new come
        Set<String> added = Set.of("license:" + PUB, "license:" + TG);
        // Saves follow content order, text first and then the PDF inside the directory, and each
        // swaps the old licence tag for the two new ones.
        assertEquals(List.of(new Save("yadda:/art1/text.txt", added, List.of("license:old")),
                new Save("yadda:/art1/art.pdf", added, List.of("license:old"))), p.getStorageOperations());
    }

    static Map<?, ?> parsed(ProcessContext c) {
        // initialize stores the parsed configuration in the context under this key, as a map keyed
        // by collection id.
        return (Map<?, ?>) c.getAuxParam("license_config_parsed");
    }

    @Test
    void readsConfigurationFromContentLocationOrDefaultOnlyWhenSwitchedOn(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("c.xml"), cfg(col("fromFile", "bwmeta", "x")));
        String loc = file.toUri().toString();
        // The switch is also accepted as the String "TRUE" in upper case; with no inline content
        // the file at the location is read.
        ProcessContext c = ctx(ON, "TRUE", "license_config_loc", loc);
        node.initialize(c);
        assertEquals(Set.of("fromFile"), parsed(c).keySet());
        // When both are given, the inline content wins over the location.
        c = ctx(ON, true, "license_config_loc", loc, CONTENT, cfg(col("inline", "bwmeta", "x")));
        node.initialize(c);
        assertEquals(Set.of("inline"), parsed(c).keySet());

        // the default configuration: public licence on the metadata of any collection ("*")
        c = ctx(ON, true);
        node.initialize(c);
        EnrichedPayload<YElement> p = node.process(article("any", "old"), c);
        // The default configuration adds PUB without removing anything, so "old" stays. It has no
        // content rules, so no saves are made.
        assertEquals(Set.of("old", PUB), p.getLicenses());
        assertTrue(p.getStorageOperations().isEmpty());

        // An explicit false, the String "yes" and a missing switch all leave the node off: nothing
        // is parsed and no operations are produced.
        for (ProcessContext off : List.of(ctx(ON, false), ctx(ON, "yes"), ctx())) {
            node.initialize(off);
            assertNull(parsed(off));
            assertTrue(node.process(article("col"), off).getEditorOperations().isEmpty());
        }
        // A switch value that is neither a Boolean nor a String, here an Integer, is rejected.
        assertThrows(InvalidParameterException.class, () -> node.initialize(ctx(ON, 1)));
    }

    @Test
    void rejectsConfigurationBreakingTheSchema() {
        // Four schema breaks: a collection without an id, the same collection id twice, a removal
        // after an addition, and an unknown element.
        for (String bad : List.of(cfg("<collection><data-type name='bwmeta'/></collection>"),
                cfg(col("a", "bwmeta", "x") + col("a", "content", "x")),
                cfg(col("a", "bwmeta", "x", "-y")),
                "<license-config><other/></license-config>")) {
            // Schema errors reach the caller wrapped in a runtime exception whose cause is the SAX
            // error; the bad input is the failure message.
            RuntimeException e = assertThrows(RuntimeException.class, () -> node.initialize(ctx(ON, true, CONTENT, bad)));
            assertInstanceOf(SAXException.class, e.getCause(), bad);
        }
    }

    @Test
    void picksCollectionConfigurationOrStarElseWarnsOrInterrupts() throws Exception {
        String own = col("col", "bwmeta", "own");
        ProcessContext c = ctx(ON, true, CONTENT, cfg(own + col("*", "bwmeta", "star")));
        node.initialize(c);
        // "col" uses its own section, while any other collection falls back to the "*" section.
        assertEquals(Set.of("own"), node.process(article("col"), c).getLicenses());
        assertEquals(Set.of("star"), node.process(article("other"), c).getLicenses());

        // With this flag on, a payload that already has licences is passed through unchanged.
        node.setProcessOnlyUnlicensed(true);
        EnrichedPayload<YElement> licensed = node.process(article("col", "old"), c);
        assertEquals(Set.of("old"), licensed.getLicenses());
        assertTrue(licensed.getEditorOperations().isEmpty());
        // A payload without licences is still processed under the flag.
        assertEquals(Set.of("own"), node.process(article("col"), c).getLicenses());

        // This configuration has no "*" section, so other collections have nothing to apply.
        ProcessContext onlyCol = ctx(ON, true, CONTENT, cfg(own));
        node.initialize(onlyCol);
        EnrichedPayload<YElement> p = node.process(article("other"), onlyCol);
        // By default a collection without configuration is left alone: no operations and no
        // licences.
        assertTrue(p.getEditorOperations().isEmpty() && p.getLicenses().isEmpty());
        node.setInterruptWhenNoLicensingForCollection(true);
        // With the interrupt flag on, the same missing configuration stops processing instead.
        assertThrows(InterruptProcessingException.class, () -> node.process(article("other"), onlyCol));

        // "video" passes the schema and initialize, so the problem only shows up when a payload is
        // processed.
        ProcessContext unknownType = ctx(ON, true, CONTENT, cfg(col("col", "video", "x")));
        node.initialize(unknownType);
        Exception e = assertThrows(Exception.class, () -> node.process(article("col"), unknownType));
        // The explanation is on the cause, not on the exception that process throws.
        assertTrue(e.getCause().getMessage().contains("video data type is unsupported"));
    }
}
