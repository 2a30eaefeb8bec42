package pl.edu.sybeto.yadda.process.node;

import static org.junit.jupiter.api.Assertions.*;
import static pl.edu.sybeto.yadda.repo.id.YaddaIdConstants.*;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.bwmeta.model.*;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.client.model.factory.YElementAncestorFactory;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfoBuilder;
import pl.edu.sybeto.yadda.common.utils.DateUtils;
import pl.edu.sybeto.yadda.common.utils.DateUtils.Precision;
import pl.edu.sybeto.yadda.process.bwmeta.index.ProcessIndexResolver;
import pl.edu.sybeto.yadda.process.bwmeta.index.SObject2IndexDocumentConverter;
import pl.edu.sybeto.yadda.process.common.helpers.FulltextFacade;
import pl.edu.sybeto.yadda.process.common.helpers.FulltextFacadeAdapter;
import pl.edu.sybeto.yadda.process.common.index.YElementToSElementConverter;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.model.IndexDocumentHolder;
import pl.edu.sybeto.yadda.search.model.*;
import pl.edu.sybeto.yadda.service.search.fields.TimestampField;
import pl.edu.sybeto.yadda.service.search.indexing.IndexDocument;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service2.session.ISessionFacade;
import pl.edu.sybeto.yadda.stubs.InMemoryArchive;
import pl.edu.sybeto.yadda.stubs.InMemoryCategoryService;
import pl.edu.sybeto.yadda.stubs.InMemorySearchIndex;
import pl.edu.sybeto.yadda.tools.content.SimpleAuthorParser;

/** Search indexing: YElementToIndexDocumentNode, YElementIndexWriterNode and YElementToSElementConverter. */
class SearchIndexingTest {

    static final String A = "bwmeta1.element.a", J = "bwmeta1.hierarchy-class.hierarchy_Journal";
    /**
     * FT is the context key that turns fulltext indexing off.
     */
    static final String ISSN = "bwmeta1.id-class.ISSN", ISBN = "bwmeta1.id-class.ISBN", FT = "disable_index_fulltext";

    /**
     * The in-memory index keeps documents per index name, and each test inspects them after
     * storing.
     */
    final InMemorySearchIndex index = new InMemorySearchIndex();
    final YElementToSElementConverter converter = new YElementToSElementConverter();
    final SObject2IndexDocumentConverter sobject = new SObject2IndexDocumentConverter();

    SearchIndexingTest() {
        InMemoryArchive archive = new InMemoryArchive();
        archive.put("/a/ft.txt", "Prime text".getBytes(StandardCharsets.UTF_8));
        // Both archived objects exist, but only the plain text one is expected to reach the
        // fulltext field.
        archive.put("/a/ft.pdf", "PDF".getBytes(StandardCharsets.UTF_8));
        FulltextFacade fulltexts = new FulltextFacade();
        fulltexts.setArchiveFacade(archive);
        FulltextFacadeAdapter adapter = new FulltextFacadeAdapter();
        adapter.setFulltextFacade(fulltexts);
        InMemoryCategoryService categories = new InMemoryCategoryService();
        // Each entry reads classification, code, parent code and name. 11A05 leads to 11A and then
        // to 11, the chain the category assertions expect.
        categories.setCategories(List.of("msc|11||Number theory", "msc|11A|11|Elementary", "msc|11A05|11A|Primes",
                "msc|11A07|11A|Congruences"));
        ContributorInfoBuilder contributors = new ContributorInfoBuilder();
        contributors.setAuthorParser(new SimpleAuthorParser());
        converter.setFulltextFacade(adapter);
        converter.setCategoryService(categories);
        converter.setContributorInfoBuilder(contributors);
    }

    static YAncestor anc(String level, String id, String name) {
        YAncestor a = new YAncestor(level, id);
        // Names are canonical and have no language.
        a.addName(new YName(null, name, "canonical"));
        return a;
    }

    static YElement el(String id, String hierarchy, String level, YAncestor... ancestors) {
        YElement e = new YElement(id);
        YStructure s = new YStructure(hierarchy);
        s.setCurrent(new YCurrent(level));
        for (YAncestor a : ancestors) {
            s.addAncestor(a);
        }
        e.addStructure(s);
        return e;
    }

    static YElement article() {
        YAncestor journal = anc(ID_LEVEL_JOURNAL_JOURNAL, "bwmeta1.element.j", "Acta");
        journal.addId(new YId(ISSN, "1234-5678"));
        // Structure ancestors are listed nearest first: the volume, then the journal.
        YElement a = el(A, J, ID_LEVEL_JOURNAL_ARTICLE, anc(ID_LEVEL_JOURNAL_VOLUME, "bwmeta1.element.v", "12"), journal);
        a.addName(new YName(new YLanguage("en"), "On primes", "canonical"));
        // Two authors given by forenames and surname; the indexed last names come from the surname
        // parts.
        for (String[] n : new String[][] { { "Jan", "Kowalski" }, { "Anna", "Nowak" } }) {
            YContributor c = new YContributor("author", false);
            c.addName(new YName(null, n[0], "forenames"));
            c.addName(new YName(null, n[1], "surname"));
            a.addContributor(c);
        }
        YTagList keywords = new YTagList("keyword", null);
        keywords.addValue("primes");
        keywords.addValue("sieve");
        a.addTagList(keywords);
        a.addId(new YId("bwmeta1.id-class.DOI", "10.1/x"));
        // This ref resolves through the category service to itself plus 11A and 11.
        a.addCategoryRef(new YCategoryRef("msc", "11A05"));
        // read: the archived plain text; not read: a pdf, a remote and a missing plain text
        String[][] files = { { "plain-text", "yadda:/a/ft.txt" }, { "pdf", "/a/ft.pdf" },
                { "plain-text", "http://ex.org/ft.txt" }, { "plain-text", "/a/none.txt" } };
        for (String[] f : files) {
            YContentFile file = new YContentFile(f[0]);
            file.addLocation(f[1]);
            a.addContent(file);
        }
        return a;
    }

    /** A payload of collection "coll" with cached ancestors made of the chain (the element first). */
    static EnrichedPayload<YElement> payload(YElement e, YElement... up) {
        // Licences are null; collection "coll" is the one the writer's resolver maps to index
        // "idx".
        EnrichedPayload<YElement> p = new EnrichedPayload<YElement>(e.getId(), e, Set.of("coll"), null);
        if (up.length > 0) {
            List<Ancestor> list = new ArrayList<Ancestor>();
            // The element's own entry comes first, then each element of the chain, all with
            // timestamp zero.
            list.add(new YElementAncestorFactory().createAncestor(e, new Date(0), null));
            for (YElement u : up) {
                list.add(new YElementAncestorFactory().createAncestor(u, new Date(0), null));
            }
            Ancestors ancestors = new Ancestors();
            ancestors.setAncestorsOfHierarchy(J, list);
            p.setAncestors(ancestors);
        }
        return p;
    }

    static YElement journal() {
        YElement j = el("bwmeta1.element.j", J, ID_LEVEL_JOURNAL_JOURNAL);
        // Month and day are zero, so the journal's date has only year precision.
        j.addDate(new YDate("published", 2001, 0, 0));
        return j;
    }

    static ProcessContext ctx(String... kv) {
        Map<String, Serializable> aux = new HashMap<String, Serializable>();
        // Reads String pairs as key then value; an odd count fails on the missing value.
        for (int i = 0; i < kv.length; i += 2) {
            aux.put(kv[i], kv[i + 1]);
        }
        return new ProcessContext("p1", "indexing", aux);
    }

    YElementIndexWriterNode writer() {
        ProcessIndexResolver resolver = new ProcessIndexResolver();
        // Each collection has its own index; the test payloads only use "coll".
        resolver.setCollectionIndexes(Map.of("coll", "idx", "other", "idx2"));
        YElementIndexWriterNode w = new YElementIndexWriterNode();
        w.setElementConverter(converter);
        w.setSobjectConverter(sobject);
        w.setIndexResolver(resolver);
        w.setIndexManagerFacade(index);
        return w;
    }

    YElementToIndexDocumentNode toDocument() {
        YElementToIndexDocumentNode n = new YElementToIndexDocumentNode();
        n.setElementConverter(converter);
        n.setSobjectConverter(sobject);
        return n;
    }

    SElement convert(YElement e, YElement... up) throws Exception {
        return converter.convert(payload(e, up), true);
    }

    @Test
    void writerIndexesIntoTheCollectionIndexThenDeletes() throws Exception {
        YElementIndexWriterNode w = writer();
        w.store(List.of(payload(article(), journal())), ctx());
        // Nothing is written to the index of the other collection.
        assertTrue(index.getDocuments("idx2").isEmpty());
        Map<String, List<String>> f = index.getDocuments("idx").get(A).getFields();
        assertEquals(List.of("Kowalski", "Nowak"), f.get("persons.lastName"));
        // the authors inherited from the element's own ancestor entry keep their ids
        assertEquals(2, f.get("persons.contributorId").size());
        // The contributor ids inherited through the element's own cached entry equal those on the
        // persons.
        assertEquals(f.get("persons.contributorId"), f.get("inheritedContributors.contributorId"));
        assertEquals(List.of("primes", "sieve"), f.get("keywords"));
        // Each id is indexed twice: with its class joined by "###", then bare.
        assertEquals(List.of("bwmeta1.id-class.DOI###10.1/x", "10.1/x"), f.get("ids"));
        // The category is followed by its supercategories, most specific first.
        assertEquals(List.of("11A05", "11A", "11"), f.get("categories.code"));
        // Only the archived plain text is read; the PDF, the remote copy and the missing file add
        // nothing.
        assertEquals(List.of("Prime text"), f.get("fulltexts"));
        // The ISSN is taken from the journal ancestor in the element's structure.
        assertEquals(List.of("1234-5678"), f.get("issns"));
        assertEquals(List.of("Acta"), f.get("infos.journalName"));
        assertEquals(List.of("12"), f.get("infos.volume"));
        // 978307200000 ms is 2001-01-01 at midnight UTC, the start of the journal's year.
        assertEquals(List.of("978307200000"), f.get("publishDate.date"));
        assertEquals(List.of("true"), f.get("content"));
        // The http location marks remote content; the local ones mark content.
        assertEquals(List.of("true"), f.get("remoteContent"));
        // The collection names are indexed as tags.
        assertEquals(List.of("coll"), f.get("tags"));
        // A freshly written document has equal created and last-modified timestamps.
        assertEquals(f.get(TimestampField.LAST_MODIFIED.getFieldName()), f.get(TimestampField.CREATED.getFieldName()));

        // A deleted payload removes the stored document by id.
        w.store(List.of(EnrichedPayload.<YElement>newDeletedEnrichedPayload(A)), ctx());
        assertTrue(index.getDocuments("idx").isEmpty());
    }

    @Test
    void processNodeGivesDocumentOrDelete() throws Exception {
        EnrichedPayload<YElement> p = payload(article(), journal());
        p.setElementTimestamp(new Date(1000));
        IndexDocumentHolder h = toDocument().process(p, ctx());
        // A live payload yields a document to add and no id to delete.
        assertNull(h.getToDelete());
        assertEquals(A, h.getToAdd().getId());
        // The element timestamp Date(1000) is indexed as its millisecond value.
        assertEquals(List.of("1000"), h.getToAdd().getFields().get("intModificationTimestamp"));
        assertEquals(List.of("Kowalski", "Nowak"), h.getToAdd().getFields().get("persons.lastName"));

        h = toDocument().process(EnrichedPayload.<YElement>newDeletedEnrichedPayload(A), ctx());
        assertEquals(A, h.getToDelete());
        assertNull(h.getToAdd());
    }

    @Test
    void fulltextOnAndOff() throws Exception {
        // the document node turns fulltext off only for "true" (any case)
        assertNull(toDocument().process(payload(article()), ctx(FT, "TRUE")).getToAdd().getFields().get("fulltexts"));
        // Any other value, such as "yes", leaves fulltext on.
        assertNotNull(toDocument().process(payload(article()), ctx(FT, "yes")).getToAdd().getFields().get("fulltexts"));
        // so does the writer: "false" keeps it on, "true" turns it off
        writer().store(List.of(payload(article())), ctx(FT, "false"));
        assertEquals(List.of("Prime text"), index.getDocuments("idx").get(A).getFields().get("fulltexts"));
        // The second store overwrites the document under the same id, now without fulltext.
        writer().store(List.of(payload(article())), ctx(FT, "true"));
        assertNull(index.getDocuments("idx").get(A).getFields().get("fulltexts"));
    }

    @Test
    void publishedDateAndPrecision() throws Exception {
        YElement a = article();
        EnrichedPayload<YElement> cached = payload(a, journal());
        a.addDate(new YDate("published", 2005, 3, 7));
        // cached ancestors (made before the element got its date) decide over the element's own date
        assertDate("2001", Precision.YEAR, converter.convert(cached, true).getPublishDate());
        // the nearest dated entry counts: here the element's own
        assertDate("2005-03-07", Precision.DAY, convert(a, journal()).getPublishDate());
        // without them the element's own date counts, to the precision it has
        assertDate("2005-03-07", Precision.DAY, convert(a).getPublishDate());
        // A zero day drops the precision to month: 2005-03.
        a.getDates().set(0, new YDate("published", 2005, 3, 0));
        assertDate("2005-03", Precision.MONTH, convert(a).getPublishDate());
        // A zero month drops it to year even though a day is set.
        a.getDates().set(0, new YDate("published", 2005, 0, 7));
        assertDate("2005", Precision.YEAR, convert(a).getPublishDate());
        // no year: no date, unless a YAncestor has one
        a.getDates().set(0, new YDate("published", 0, 3, 7));
        assertNull(convert(a).getPublishDate());
        // The structure's first YAncestor is the volume; its year is used when the element's own
        // date has none.
        a.getStructure(J).getAncestors().get(0).addDate(new YDate("published", 2003, 0, 0));
        assertDate("2003", Precision.YEAR, convert(a).getPublishDate());
    }

    static void assertDate(String text, Precision precision, SDate date) {
        assertEquals(precision, date.getPrecision());
        // the first moment of the period, in UTC
        assertEquals((text + "-01-01").substring(0, 10), DateUtils.dateToString(date.getDate(), Precision.DAY));
        // 86400000 ms make a day, so the date must fall exactly on midnight UTC.
        assertEquals(0, date.getDate().getTime() % 86400000);
    }

    @Test
    void issnAndIsbnFromJournalAndBookAncestors() throws Exception {
        YElement a = article();
        YStructure s = a.getStructure(J);
        // Index 1 is the journal; it gets an electronic ISSN besides its print ISSN.
        s.getAncestors().get(1).addId(new YId("bwmeta1.id-class.EISSN", "8765-4321"));
        YAncestor book = anc(ID_LEVEL_BOOK_BOOK, "bwmeta1.element.b", "Book");
        book.addId(new YId(ISBN, "978-1"));
        book.addId(new YId(ISSN, "1111-2222"));
        s.addAncestor(book);
        SElement r = convert(a);
        // ISSNs come in ancestor order: the journal's print ISSN, its EISSN, then the ISSN found
        // on the book.
        assertEquals(List.of("1234-5678", "8765-4321", "1111-2222"), new ArrayList<String>(r.getIssns()));
        // The ISBN comes from the book ancestor when the element has none of its own.
        assertEquals("978-1", r.getIsbn());
        a.addId(new YId(ISBN, "978-2"));
        // An ISBN on the element itself wins over the ancestor's.
        assertEquals("978-2", convert(a).getIsbn());
    }

    @Test
    void ancestorMappersByLevel() throws Exception {
        YAncestor[] ancestors = { anc(ID_LEVEL_BOOK_PUBLISHER, "bwmeta1.element.p", "Springer"),
                anc(ID_LEVEL_SCIENTIFIC_ENTITY, "bwmeta1.element.e", "Entity"),
                anc(ID_LEVEL_SCIENTIFIC_INSTITUTION, "bwmeta1.element.i", "Institute") };
        // At book level only the publisher ancestor is mapped; the entity and institution
        // ancestors are ignored.
        SElement book = convert(el("bwmeta1.element.b", "h", ID_LEVEL_BOOK_BOOK, ancestors));
        assertEquals(List.of("Springer"), book.getAncestorNames());
        assertEquals("bwmeta1.element.p", ((SBookInfo) book.getInfos().get(0)).getPublisherExtId());

        // At scientific-work level the entity and the institution are mapped in ancestor order,
        // and the publisher is ignored.
        SElement work = convert(el("bwmeta1.element.w", "h", ID_LEVEL_SCIENTIFIC_WORK, ancestors));
        assertEquals(List.of("Entity", "Institute"), work.getAncestorNames());
        assertEquals("bwmeta1.element.e", ((SScientificEntityInfo) work.getInfos().get(0)).getEntityExtId());
        assertEquals("bwmeta1.element.i", ((SScientificInstitutionInfo) work.getInfos().get(1)).getInstitutionExtId());

        // At journal-article level none of these three ancestor levels is mapped.
        assertEquals(List.of(), convert(el("bwmeta1.element.x", "h", ID_LEVEL_JOURNAL_ARTICLE, ancestors)).getAncestorNames());
    }

    static List<String> codes(SElement e) {
        // Formats each category as classification:code, keeping the converter's order.
        return e.getCategories().stream().map(c -> c.getClassification() + ":" + c.getCode()).collect(Collectors.toList());
    }

    static YAttribute compat(String classification, String code) {
        YAttribute a = new YAttribute(YConstants.COMPAT_CATEGORY_REF, null);
        a.addAttribute(new YAttribute(YConstants.COMPAT_CATEGORY_REF_CLASSIFICATION, classification));
        a.addAttribute(new YAttribute(YConstants.COMPAT_CATEGORY_REF_CODE, code));
        return a;
    }

    @Test
    void categoriesWithSupercategoriesOnceAndCompatFallback() throws Exception {
        YElement a = article();
        a.addCategoryRef(new YCategoryRef("unknown", "1"));
        // 11A07 shares the supercategories 11A and 11 with 11A05, and they still appear only once,
        // right after 11A05.
        a.addCategoryRef(new YCategoryRef("msc", "11A07"));
        a.addAttribute(compat("msc", "11"));
        // a ref that cannot be resolved is skipped; compat attributes are unused when refs resolve
        assertEquals(List.of("msc:11A05", "msc:11A", "msc:11", "msc:11A07"), codes(convert(a)));

        YElement b = el("bwmeta1.element.c", J, ID_LEVEL_JOURNAL_ARTICLE);
        b.addCategoryRef(new YCategoryRef("msc", "99"));
        b.addAttribute(compat("msc", "11A"));
        // Ref 99 cannot be resolved, so the compat attribute is used: 11A plus its parent 11.
        assertEquals(List.of("msc:11A", "msc:11"), codes(convert(b)));
    }

    @Test
    void failingIndexSessionIsRolledBack() {
        List<String> rolledBack = new ArrayList<String>();
        YElementIndexWriterNode w = writer();
        // Wraps a real in-memory session: add and delete go through, commit fails, and each
        // rollback is recorded before being passed on.
        w.setIndexManagerFacade(name -> new ISessionFacade<IndexDocument>() {
            final ISessionFacade<IndexDocument> session = index.connect(name);

            public void add(List<IndexDocument> documents) throws ServiceException {
                session.add(documents);
            }

            public void delete(List<String> ids) throws ServiceException {
                session.delete(ids);
            }

            public void commit() throws ServiceException {
                throw new ServiceException("index down");
            }

            public void rollback() throws ServiceException {
                rolledBack.add(name);
                session.rollback();
            }
        });
        // The commit failure reaches the caller unchanged, message included.
        assertEquals("index down", assertThrows(ServiceException.class,
                () -> w.store(List.of(payload(article())), ctx())).getMessage());
        // Exactly one rollback happens, on the index of the payload's collection.
        assertEquals(List.of("idx"), rolledBack);
        // The rollback discards the document that had been added before the failed commit.
        assertTrue(index.getDocuments("idx").isEmpty());
    }
}
