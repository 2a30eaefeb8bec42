/*
 * Tests SimilarityIndexWriterNode against an in-memory archive and an in-memory similarity index.
 * The constructor wires the converter to a FulltextFacade over the archive, and the node to that
 * converter and the index. Each test stores batches of payloads under a ProcessContext, then reads
 * the index back through ids() or getDocuments for one language and category pair. Together the
 * tests cover the converted document fields, deletions, the forceProcessAll wipe on initialize,
 * the processSimilarity switch, skipped payloads, batches aborted by a failing payload, and
 * keyword filtering by language.
 */
package pl.edu.sybeto.yadda.process.node;

import static org.junit.jupiter.api.Assertions.*;
import static pl.edu.sybeto.yadda.process.model.EnrichedCategorizedYElement.newDeletedEnrichedCategorizedYElement;

import java.io.Serializable;
import java.util.*;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.bwmeta.model.*;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.client.model.factory.YElementAncestorFactory;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.bwmeta.simcat.YElementToSimilarityDocumentConverter;
import pl.edu.sybeto.yadda.process.common.helpers.FulltextFacade;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedCategorizedYElement;
import pl.edu.sybeto.yadda.service2.similarity.SimilarityDocument;
import pl.edu.sybeto.yadda.stubs.InMemoryArchive;
import pl.edu.sybeto.yadda.stubs.InMemorySimilarityIndex;
import pl.edu.sybeto.yadda.tools.content.SimpleAuthorParser;

class SimilarityIndexWriterNodeTest {

    /**
     * Prefix of the level ids in the Journal hierarchy. The tests append "Article" or "Journal" to
     * it, and the expected hierarchy values are built from the same string.
     */
    static final String LVL = "bwmeta1.level.hierarchy_Journal_";

    final InMemorySimilarityIndex index = new InMemorySimilarityIndex();
    final InMemoryArchive archive = new InMemoryArchive();
    /**
     * Returns null for the id "bad" and converts every other payload normally. The last test
     * relies on this and expects a batch that contains "bad" to make store throw YaddaException.
     */
    final YElementToSimilarityDocumentConverter conv = new YElementToSimilarityDocumentConverter() {
        @Override
        public SimilarityDocument convert(EnrichedCategorizedYElement p) throws YaddaException {
            return "bad".equals(p.getId()) ? null : super.convert(p);
        }
    };
    final SimilarityIndexWriterNode node = new SimilarityIndexWriterNode();

    /**
     * The archive must reach the converter through the FulltextFacade, because the full text in
     * the converted document is read from the archive path named by the element's content file.
     */
    SimilarityIndexWriterNodeTest() {
        FulltextFacade ff = new FulltextFacade();
        ff.setArchiveFacade(archive);
        conv.setFulltextFacade(ff);
        conv.setAuthorParser(new SimpleAuthorParser());
        node.setConverter(conv);
        node.setSimilarityIndexFacade(index);
    }

    /**
     * Builds a context that holds one parameter, with the process id and node name fixed.
     */
    static ProcessContext ctx(String key, String value) {
        Map<String, Serializable> m = new HashMap<>();
        m.put(key, value);
        return new ProcessContext("p", "simcat", m);
    }

    /**
     * Context that turns processing on. The second test shows that only the exact value "true"
     * does this, because "yes" stores nothing.
     */
    static final ProcessContext ON = ctx("processSimilarity", "true");

    static YElement el(String id, String name) {
        YElement e = new YElement(id);
        e.addName(new YName(null, name, null));
        return e;
    }

    /**
     * Wraps an element under its own id, with the single license "open" and the given language and
     * category. That license is why getLicenses() is expected to be ["open"].
     */
    static EnrichedCategorizedYElement p(YElement e, String lang, String cat) {
        return new EnrichedCategorizedYElement(e.getId(), e, null, Set.of("open"), lang, cat);
    }

    /**
     * Contributor with a canonical name. The first test expects roles "author" and null to count
     * as authors, and "editor" not to count.
     */
    static YContributor author(String role, String text) {
        YContributor c = new YContributor(role, false);
        c.addName(new YName(null, text, "canonical"));
        return c;
    }

    /**
     * Ids of the indexed documents for one language and category, in the order the index returns
     * them.
     */
    List<String> ids(String lang, String cat) {
        List<String> r = new ArrayList<>();
        index.getDocuments(lang, cat).forEach(d -> r.add(d.getId()));
        return r;
    }

    @Test
    void writesDocumentsPerLanguageAndCategoryDeletesAndDropsAll() throws Exception {
        YElement journal = el("j1", "Acta");
        YElement a1 = el("a1", "Primes");
        a1.addDescription(new YDescription(null, "On primes."));
        YTagList en = new YTagList("keyword", new YLanguage("en"));
        en.addValue("number");
        YTagList pl = new YTagList("keyword", new YLanguage("pl"));
        pl.addValue("liczba");
        a1.addTagList(en);
        a1.addTagList(pl);
        a1.addContributor(author("author", "Jan Kowalski"));
        a1.addContributor(author("editor", "Ed Itor"));
        a1.addContributor(author(null, "Anna Nowak"));
        YStructure s = new YStructure("bwmeta1.hierarchy-class.hierarchy_Journal");
        s.setCurrent(new YCurrent(LVL + "Article"));
        a1.addStructure(s);
        YContentFile f = new YContentFile("plain-text");
        f.addLocation("yadda:/a1/text");
        a1.addContent(f);
        // Full text that the converter reads through the content file location added just above.
        // It is expected at the end of the document text.
        archive.put("yadda:/a1/text", "Full text.".getBytes());
        YElementAncestorFactory af = new YElementAncestorFactory();
        Ancestors anc = new Ancestors();
        // The ancestor list holds a1 itself at Article level, then journal j1 at Journal level.
        // These give the hierarchyDump values and journalName=Acta.
        anc.setAncestorsOfHierarchy(s.getHierarchy(),
                List.of(af.createAncestor(a1, null, LVL + "Article"), af.createAncestor(journal, null, LVL + "Journal")));
        EnrichedCategorizedYElement p1 = p(a1, "en", "math");
        p1.setAncestors(anc);

        // Two payloads in one batch, each filed under its own language and category.
        node.store(List.of(p1, p(el("a2", "Fale"), "pl", "phys")), ON);
        assertEquals(List.of("a2"), ids("pl", "phys"));
        SimilarityDocument d = index.getDocuments("en", "math").get(0);
        assertEquals("a1", d.getId());
        assertEquals("Primes", d.getName());
        // Name, description, keywords of the payload language only ("liczba" of the pl list is
        // dropped), then full text, joined by single spaces.
        assertEquals("Primes On primes. number Full text.", d.getText());
        // Ed Itor is left out because of the "editor" role. Anna Nowak, with a null role, is kept.
        assertEquals(List.of("Jan Kowalski", "Anna Nowak"), d.getAuthors());
        assertEquals(List.of("open"), d.getLicenses());
        List<String> v = d.getValues();
        assertEquals(List.of("defName=Primes", "defDescription=On primes.", "level=" + LVL + "Article",
                "hierarchyDumpId-" + LVL + "Article=a1", "hierarchyDumpName-" + LVL + "Article=Primes",
                "journalName=Acta", "hierarchyDumpId-" + LVL + "Journal=j1", "hierarchyDumpName-" + LVL + "Journal=Acta",
                "authorCoauthorName=Jan Kowalski"), v.subList(0, 9));
        // Serialized fields: full name, forename, surname, role, a 32-hex-digit field matched only
        // by pattern, PERSON, then an empty trailing field. For Anna Nowak (below), forename,
        // surname and role are empty.
        assertTrue(v.get(9).matches("authorCoauthorSerialized=Jan Kowalski\\|Jan\\|Kowalski\\|author\\|[0-9a-f]{32}\\|PERSON\\|"), v.get(9));
        assertEquals("authorCoauthorName=Anna Nowak", v.get(10));
        assertTrue(v.get(11).matches("authorCoauthorSerialized=Anna Nowak\\|\\|\\|\\|[0-9a-f]{32}\\|PERSON\\|"), v.get(11));
        // Nine fixed values, plus serialized, name and serialized: 12 in all.
        assertEquals(12, v.size());

        // The deleted payload carries only the id, yet it is expected to leave pl/phys while a1 in
        // en/math stays.
        node.store(List.of(newDeletedEnrichedCategorizedYElement("a2")), ON);
        assertEquals(List.of(), ids("pl", "phys"));
        assertEquals(List.of("a1"), ids("en", "math"));

        // With forceProcessAll "false", initialize keeps the index. With "true", it clears it.
        node.initialize(ctx("forceProcessAll", "false"));
        assertEquals(List.of("a1"), ids("en", "math"));
        node.initialize(ctx("forceProcessAll", "true"));
        assertEquals(List.of(), ids("en", "math"));
    }

    @Test
    void offWithoutProcessSimilarityAndSkipsUnplacedElements() throws Exception {
        // A context without the parameter and one with "yes" both store nothing.
        node.store(List.of(p(el("a", "A"), "en", "math")), new ProcessContext("p", "simcat", new HashMap<>()));
        node.store(List.of(p(el("a", "A"), "en", "math")), ctx("processSimilarity", "yes"));
        assertEquals(List.of(), ids("en", "math"));

        // x has a null language and y an empty category. Both are expected to be skipped without
        // failing the batch, so only a is stored.
        node.store(List.of(p(el("x", "X"), null, "math"), p(el("y", "Y"), "en", ""), p(el("a", "A"), "en", "math")), ON);
        assertEquals(List.of("a"), ids("en", "math"));
        assertEquals(List.of(), ids("en", ""));
        assertEquals(List.of(), ids(null, "math"));
    }

    @Test
    void workingCopyOnlySkippedAndFailuresAbortBatch() throws Exception {
        // Stores a first so the deletion in the next batch has something to remove.
        node.store(List.of(p(el("a", "A"), "en", "math")), ON);
        // Payload with no element but with a working copy. The test expects it to be skipped.
        EnrichedCategorizedYElement wc = new EnrichedCategorizedYElement("w", null, null, null, "en", "math");
        wc.setWorkingCopyObject(new YElement("w"));
        // Payload with neither an element nor a working copy. As the last item of a batch, it is
        // expected to make store throw.
        EnrichedCategorizedYElement empty = new EnrichedCategorizedYElement("n", null, null, null, "en", "math");
        EnrichedCategorizedYElement bad = p(el("bad", "B"), "en", "math");

        // a is deleted, b and c are stored and wc is skipped, giving [b, c].
        node.store(List.of(newDeletedEnrichedCategorizedYElement("a"), p(el("b", "B"), "en", "math"), wc, p(el("c", "C"), "en", "math")), ON);
        assertEquals(List.of("b", "c"), ids("en", "math"));
        // Each failing last payload aborts the whole batch. Neither the deletion of b nor the
        // storing of d, both earlier in the batch, is expected in the index afterwards.
        for (EnrichedCategorizedYElement last : List.of(empty, bad)) {
            assertThrows(YaddaException.class,
                    () -> node.store(List.of(newDeletedEnrichedCategorizedYElement("b"), p(el("d", "D"), "en", "math"), last), ON));
            assertEquals(List.of("b", "c"), ids("en", "math"));
        }
    }

    @Test
    void keywordsFilteredByPayloadLanguage() throws Exception {
        YElement e = el("k", "K");
        // Keyword lists in en and pl, plus a pl list of another type "other". Only the keyword
        // lists may reach the text.
        for (String[] kw : new String[][] { { "keyword", "en", "number" }, { "keyword", "pl", "liczba" }, { "other", "pl", "x" } }) {
            YTagList t = new YTagList(kw[0], new YLanguage(kw[1]));
            t.addValue(kw[2]);
            e.addTagList(t);
        }
        // Language "pol" is expected to keep only the pl keyword. There is no description, and the
        // text has two spaces after the name.
        assertEquals("K  liczba", conv.convert(p(e, "pol", "c")).getText());
        // A blank language keeps keywords of every language, but still never the value "x" of the
        // non-keyword list.
        assertEquals("K  number liczba", conv.convert(p(e, " ", "c")).getText());
    }
}
