/*
 * Builds a publisher–journal–volume–article hierarchy in an InMemoryCatalog. Elements are read
 * back through CatalogAdapter and AncestorsGeneratorNode so they carry their ancestor chain, then
 * the test checks the rows each browse view returns. Where a view exists in two packages, both
 * must give the same row. Columns without a value hold the marker N, "__null__", not null.
 */
package pl.edu.sybeto.yadda.process.browser.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.bwmeta.model.*;
import pl.edu.sybeto.yadda.client.category.CategoryInfo;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.client.model.factory.YElementAncestorFactory;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfoBuilder;
import pl.edu.sybeto.yadda.process.browser.views.book.publisher.YBookPublisherView;
import pl.edu.sybeto.yadda.process.browser.views.category.YCategoryView;
import pl.edu.sybeto.yadda.process.browser.views.contributor.YContributorView;
import pl.edu.sybeto.yadda.process.browser.views.publisher.YPublisherView;
import pl.edu.sybeto.yadda.process.browser.views.subscriber.YSubscriberView;
import pl.edu.sybeto.yadda.process.browser.views.type.YTypes;
import pl.edu.sybeto.yadda.process.common.browser.views.element.YElementPublisherView;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters.catalog.CatalogAdapter;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.SimpleAncestorCache;
import pl.edu.sybeto.yadda.process.common.cache.dao.ehcache.SimpleCacheWrapper;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.node.AncestorsGeneratorNode;
import pl.edu.sybeto.yadda.repo.id.DesklightYaddaIdUtils;
import pl.edu.sybeto.yadda.stubs.InMemoryCatalog;
import pl.edu.sybeto.yadda.stubs.InMemoryLicenseMapper;
import pl.edu.sybeto.yadda.tools.content.SimpleAuthorParser;

/**
 * The rows of the browse views, built from a journal hierarchy read from the catalog stand-in with
 * the ancestors the program adds (CatalogAdapter, SimpleAncestorCache, AncestorsGeneratorNode).
 */
class BrowseViewsTest {

    /**
     * L plus a level name gives the level id of each element; N is the marker the views put in
     * empty columns.
     */
    static final String H = "bwmeta1.hierarchy-class.hierarchy_Journal", L = "bwmeta1.level.hierarchy_Journal_",
            PUB = "bwmeta1.element.pub", J = "bwmeta1.element.j", V = "bwmeta1.element.v", A = "bwmeta1.element.a",
            INST = "bwmeta1.institution.pub", N = "__null__";

    final InMemoryCatalog catalog = new InMemoryCatalog();
    final InMemoryLicenseMapper mapper = new InMemoryLicenseMapper();
    final ContributorInfoBuilder infoBuilder = new ContributorInfoBuilder();
    final CatalogAdapter adapter = new CatalogAdapter();
    final AncestorsGeneratorNode ancestorsNode = new AncestorsGeneratorNode();

    /**
     * Wires the adapter to the catalog and the ancestor cache to the adapter, with H as the only
     * hierarchy given, then fills the catalog.
     */
    @BeforeEach
    void hierarchy() {
        adapter.setDataSourcesFactory(catalog);
        ancestorsNode.setAncestorCache(new SimpleAncestorCache(adapter, new SimpleCacheWrapper<String, Ancestors>(10),
                new YElementAncestorFactory(), Collections.singleton(H)));
        infoBuilder.setAuthorParser(new SimpleAuthorParser());
        // The list order sets the licence bit positions: open is bit 0, paid is bit 1 and closed
        // is bit 2. A licence tag not in the list, such as "license:unknown" on the journal, sets
        // no bit.
        mapper.setLicenses(Arrays.asList("open", "paid", "closed"));

        YInstitution institution = new YInstitution(INST);
        institution.addName(name("en", "Science Press Ltd"));
        catalog.put(institution, new Date());
        catalog.put(element(PUB, "Publisher", null, name("en", "The Science Press")), new Date(), "license:paid");
        YElement journal = element(J, "Journal", PUB, name("en", "The Journal of Things"), name("fr", "La Revue des choses"));
        // Three publishers of different kinds: an identity found in the catalog, no identity, and
        // an identity the catalog lacks. The element publisher test expects a different row shape
        // for each.
        journal.addContributor(contributor("publisher", INST, "Sci. Press"));
        journal.addContributor(contributor("publisher", null, "Other Press"));
        journal.addContributor(contributor("publisher", "bwmeta1.institution.gone", "Gone Press"));
        catalog.put(journal, new Date(), "collection:c1", "license:open", "license:paid", "license:unknown");
        catalog.put(element(V, "Volume", J, name(null, "Vol. 1")), new Date());
        YElement article = element(A, "Article", V, name("en", "An Article"));
        // The doubled space checks that rows show "Main Library" collapsed while the md5 key is
        // taken from the text as written.
        YContributor library = contributor("subscriber", "bwmeta1.institution.lib", "Main  Library");
        library.setContributorId("lib-1");
        article.addContributor(library);
        // Smith has no identity and a comma name, so the row holds N as identity, and the name is
        // split at the comma into John and Smith.
        YContributor smith = new YContributor("author", false);
        smith.addName(new YName(null, "Smith, John", "canonical"));
        article.addContributor(smith);
        // Nowak has separate forenames and surname names and no canonical name; the row text is
        // expected to be "Anna Nowak".
        YContributor nowak = new YContributor("author", false);
        nowak.setIdentity("bwmeta1.person.nowak");
        nowak.addName(new YName(null, "Anna", "forenames"));
        nowak.addName(new YName(null, "Nowak", "surname"));
        article.addContributor(nowak);
        catalog.put(article, new Date(), "collection:c1");
    }

    /**
     * A null language gives a name with no YLanguage and, like every name made here, no type.
     */
    static YName name(String language, String text) {
        return new YName(language == null ? null : new YLanguage(language), text, null);
    }

    /**
     * Each element gets one structure in hierarchy H at level L + level, with the parent id, when
     * given, as its only ancestor.
     */
    static YElement element(String id, String level, String parent, YName... names) {
        YElement e = new YElement(id);
        YStructure structure = new YStructure(H);
        structure.setCurrent(new YCurrent(L + level));
        if (parent != null) {
            structure.addAncestor(new YAncestor(null, parent));
        }
        e.addStructure(structure);
        for (YName n : names) {
            e.addName(n);
        }
        return e;
    }

    static YContributor contributor(String role, String identity, String text) {
        YContributor c = new YContributor(role, true);
        c.setIdentity(identity);
        c.addName(new YName(null, text, "canonical"));
        return c;
    }

    /**
     * Reads the element through the adapter and runs it through the ancestors node, so the views
     * see the catalog ancestor chain; the raw cast lets the adapter's value be passed to process.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    EnrichedPayload<YElement> payload(String id) throws Exception {
        return ancestorsNode.process((EnrichedPayload) adapter.read(id), null);
    }

    /**
     * Wraps an element with an empty Ancestors, for views tested without the catalog or any
     * parent.
     */
    static EnrichedPayload<YElement> bare(YElement e) {
        EnrichedPayload<YElement> p = new EnrichedPayload<YElement>(e.getId(), e, null, null);
        p.setAncestors(new Ancestors());
        return p;
    }

    /**
     * For example, bits(0, 1) stands for the first two licences, open and paid.
     */
    static BitSet bits(int... ids) {
        BitSet result = new BitSet();
        for (int id : ids) {
            result.set(id);
        }
        return result;
    }

    static String md5(String text, String forenames, String surname) {
        return DesklightYaddaIdUtils.generateContributorMd5(text, forenames, surname);
    }

    /**
     * Each model class maps to its type name; YAncestor is not among them, so it must raise
     * IllegalStateException.
     */
    @Test
    void resolveTypeMapsEachModelClassAndRejectsOthers() {
        Object[] objects = { new YElement("e"), new YPerson("p"), new YInstitution("i"), new YLevel("l"),
                new YHierarchy("h"), new YClassification("c"), new YCategory("k", "c", "1"), new YLicense("x") };
        String[] types = { "ELEMENT", "PERSON", "INSTITUTION", "LEVEL", "HIERARCHY", "CATEGORY_CLASS", "CATEGORY", "LICENSE" };
        for (int i = 0; i < objects.length; i++) {
            assertEquals(types[i], YTypes.resolveType(objects[i]));
        }
        assertThrows(IllegalStateException.class, () -> YTypes.resolveType(new YAncestor(null, "x")));
    }

    /**
     * The two YCategoryView classes from different packages, run on the same input so that their
     * rows must agree.
     */
    static final List<BiFunction<YCategory, List<CategoryInfo>, Serializable[]>> CATEGORY_VIEWS = Arrays.asList(
            YCategoryView::asTuple, pl.edu.sybeto.yadda.process.common.browser.views.category.YCategoryView::asTuple);

    /**
     * Pads the given head to the 25 category columns and fills from index filled with N;
     * categoryRow(13, ...) leaves columns 13 to 24 as N.
     */
    static Serializable[] categoryRow(int filled, Serializable... head) {
        Serializable[] row = Arrays.copyOf(head, 25);
        Arrays.fill(row, filled, 25, N);
        return row;
    }

    /**
     * Expected layout: id, name, code, classification and sort key, where the article moves to the
     * end ("Topology, The"). Next come the first ancestor's code and the category's own parent id.
     * From column 7 come name, code and id triples, one per ancestor. Two ancestors fill columns
     * 7–12, and the remaining four triples are N.
     */
    @Test
    void categoryRowsOfBothViews() {
        YCategory category = new YCategory("bwmeta1.category.top", "bwmeta1.category-class.msc", "54A");
        category.setParent("bwmeta1.category.gen");
        category.addName(name("en", "The Topology"));
        List<CategoryInfo> ancestors = Arrays.asList(new CategoryInfo("bwmeta1.category.gen", "msc", "54", "General"),
                new CategoryInfo("bwmeta1.category.root", "msc", "5", "Geometry"));
        for (BiFunction<YCategory, List<CategoryInfo>, Serializable[]> view : CATEGORY_VIEWS) {
            assertArrayEquals(categoryRow(13, "bwmeta1.category.top", "The Topology", "54A", "bwmeta1.category-class.msc",
                    "Topology, The", "54", "bwmeta1.category.gen", "General", "54", "bwmeta1.category.gen",
                    "Geometry", "5", "bwmeta1.category.root"), view.apply(category, ancestors));
        }
    }

    /**
     * Seven ancestors keep only six triples: the sixth ends the row at columns 22–24 and the
     * seventh is dropped. A root without a parent has N at column 6 even though column 5 holds the
     * first ancestor's code. With no name, the name and sort key columns are N.
     */
    @Test
    void categoryRowsKeepSixAncestorsAtMostAndMarkMissingColumns() {
        YCategory root = new YCategory("bwmeta1.category.r", "bwmeta1.category-class.msc", "0");
        List<CategoryInfo> seven = new ArrayList<CategoryInfo>();
        for (int i = 1; i <= 7; i++) {
            seven.add(new CategoryInfo("a" + i, "msc", "c" + i, "n" + i));
        }
        for (BiFunction<YCategory, List<CategoryInfo>, Serializable[]> view : CATEGORY_VIEWS) {
            Serializable[] row = view.apply(root, seven);
            assertEquals(25, row.length);
            assertEquals(Arrays.asList("n6", "c6", "a6"), Arrays.asList(row).subList(22, 25));
            assertEquals(Arrays.asList("c1", N, "n1", "c1", "a1"), Arrays.asList(row).subList(5, 10));
            assertArrayEquals(categoryRow(4, "bwmeta1.category.r", N, "0", "bwmeta1.category-class.msc"),
                    view.apply(root, Collections.<CategoryInfo> emptyList()));
        }
    }

    /**
     * The md5 of each key comes from the contributor's raw text: Smith's is taken from "Smith,
     * John" with null parts, Nowak's from "Anna Nowak" with his forenames and surname. Each key is
     * the md5, "@" and the article id. The institution has null, not N, in its name part columns.
     * The common view adds one last column, such as "smith John", that the own view lacks;
     * otherwise their rows are equal.
     */
    @Test
    void contributorRowsOfBothViewsAgree() throws Exception {
        YElement article = payload(A).getObject();
        Serializable[][] common = pl.edu.sybeto.yadda.process.common.browser.views.contributor.YContributorView
                .asTuples(article, infoBuilder);
        Serializable[][] own = YContributorView.asTuples(article, new SimpleAuthorParser());
        String lib = md5("Main  Library", null, null), smith = md5("Smith, John", null, null),
                nowak = md5("Anna Nowak", "Anna", "Nowak");
        String[] head = { A, "An Article", L + "Article" };
        assertArrayEquals(new Serializable[][] {
                row(lib + "@" + A, head, "bwmeta1.institution.lib", lib, "Main Library", null, null, null, "Main Library",
                        "subscriber", "INSTITUTION", "Main Library", "Main Library"),
                row(smith + "@" + A, head, N, smith, "Smith, John", "John", "John", "Smith", "smith", "author",
                        "PERSON", "Smith, John", "smith John"),
                row(nowak + "@" + A, head, "bwmeta1.person.nowak", nowak, "Anna Nowak", "Anna", "Anna", "Nowak",
                        "nowak", "author", "PERSON", "Anna Nowak", "nowak Anna") }, common);
        assertEquals(common.length, own.length);
        for (int i = 0; i < own.length; i++) {
            assertArrayEquals(Arrays.copyOf(common[i], 14), own[i]);
        }
    }

    /**
     * Lays out a row as key, then the head columns, then the rest, in that order.
     */
    static Serializable[] row(String key, String[] head, Serializable... rest) {
        List<Serializable> row = new ArrayList<Serializable>();
        row.add(key);
        row.addAll(Arrays.asList(head));
        row.addAll(Arrays.asList(rest));
        return row.toArray(new Serializable[0]);
    }

    /**
     * The journal row holds id, name, sort key, the collection "c1" from its tag, and licence bits
     * 0 and 1 from open and paid.
     */
    @Test
    void bookPublisherRowsOfBothViews() throws Exception {
        EnrichedPayload<YElement> journal = payload(J);
        Serializable[] expected = { J, "The Journal of Things", "Journal of Things, The", "c1", bits(0, 1) };
        assertArrayEquals(expected, YBookPublisherView.asTuple(journal, mapper));
        assertArrayEquals(expected,
                pl.edu.sybeto.yadda.process.common.browser.views.book.publisher.YBookPublisherView.asTuple(journal, mapper));
    }

    /**
     * An element with no names, collection or licence gives N columns and an empty BitSet. The
     * publisher view returns no rows, since it gives one row per name.
     */
    @Test
    void missingColumnsBecomeNullMarkers() throws Exception {
        EnrichedPayload<YElement> nameless = bare(element("bwmeta1.element.x", "Article", null));
        Serializable[] expected = { "bwmeta1.element.x", N, N, N, new BitSet() };
        assertArrayEquals(expected, YBookPublisherView.asTuple(nameless, mapper));
        assertArrayEquals(expected,
                pl.edu.sybeto.yadda.process.common.browser.views.book.publisher.YBookPublisherView.asTuple(nameless, mapper));
        assertTrue(YPublisherView.asTuples(nameless, mapper).isEmpty());
    }

    /**
     * The journal's two names plus three added ones give five rows. Column 5 holds the name's
     * language, or N without one, and column 6 is true only in the first row.
     */
    @Test
    void publisherRowsOnePerName() throws Exception {
        EnrichedPayload<YElement> journal = payload(J);
        journal.getObject().addName(name("fr", "The Times"));
        journal.getObject().addName(name("fr", "L'Express"));
        journal.getObject().addName(name(null, "A Tale"));
        List<Serializable[]> rows = YPublisherView.asTuples(journal, mapper);
        assertEquals(5, rows.size());
        assertArrayEquals(new Serializable[] { J, "The Journal of Things", "Journal of Things, The", "c1", bits(0, 1), "en", true },
                rows.get(0));
        assertArrayEquals(new Serializable[] { J, "La Revue des choses", "Revue des choses, La", "c1", bits(0, 1), "fr", false },
                rows.get(1));
        // the sort key swaps only an article of the name's language (English without one)
        assertArrayEquals(new Serializable[] { "The Times", "Express, L'", "Tale, A" },
                new Serializable[] { rows.get(2)[2], rows.get(3)[2], rows.get(4)[2] });
        assertEquals(N, rows.get(4)[5]);
    }

    /**
     * The article's row names the journal J, not the volume V, in columns 4–7, then the
     * contributor id lib-1, the collapsed name, its sort key and the role.
     */
    @Test
    void subscriberRowOfTheArticle() throws Exception {
        assertArrayEquals(new Serializable[][] { { A, "An Article", "Article, An", L + "Article", J, "The Journal of Things",
                "Journal of Things, The", L + "Journal", "lib-1", "Main Library", "Main Library", "subscriber" } },
                YSubscriberView.asTuples(payload(A)));
    }

    /**
     * A subscriber with an empty identity is dropped, and so is an editor, so each element gives
     * one row. A contributor with no role is kept with N as role. With no ancestors and no
     * contributor id, columns 4–8 are N.
     */
    @Test
    void subscriberRowsNeedAnIdentityAndAnAcceptedOrNoRole() throws Exception {
        YElement noIdentity = element("bwmeta1.element.x", "Article", null);
        noIdentity.addContributor(contributor("subscriber", "", "Lib Two"));
        noIdentity.addContributor(contributor("subscriber", "lib1", "Lib One"));
        assertEquals(1, YSubscriberView.asTuples(bare(noIdentity)).length);
        YElement otherRole = element("bwmeta1.element.y", "Article", null);
        otherRole.addContributor(contributor("editor", "ed1", "Ed"));
        otherRole.addContributor(contributor("subscriber", "lib1", "Lib One"));
        assertEquals(1, YSubscriberView.asTuples(bare(otherRole)).length);
        YElement noRole = element("bwmeta1.element.z", "Article", null, name("en", "Z"));
        noRole.addContributor(contributor(null, "lib2", "The Library"));
        assertArrayEquals(new Serializable[][] { { "bwmeta1.element.z", "Z", "Z", L + "Article", N, N, N, N, N,
                "The Library", "Library, The", N } }, YSubscriberView.asTuples(bare(noRole)));
    }

    /**
     * The first row comes from the parent element PUB and holds its name. Each publisher
     * contributor then adds a row: a catalog institution shows the catalog name followed by the
     * contributor text, a contributor without identity shows its md5, and an identity missing from
     * the catalog falls back to the contributor text. PUB, which has no parent, gives no rows, and
     * neither does a bare element without structure or names.
     */
    @Test
    void elementPublisherRowsOfTheJournal() throws Exception {
        List<Serializable[]> rows = YElementPublisherView.asTuples(payload(J), infoBuilder, catalog);
        String[] head = { "The Journal of Things", L + "Journal" };
        assertArrayEquals(new Serializable[][] {
                row(J, head, PUB, N, N, "The Science Press", "Science Press, The"),
                row(J, head, N, INST, N, "Science Press Ltd", "Sci. Press"),
                row(J, head, N, N, md5("Other Press", null, null), "Other Press", "Other Press"),
                row(J, head, N, "bwmeta1.institution.gone", N, "Gone Press", "Gone Press") },
                rows.toArray(new Serializable[0][]));
        assertTrue(YElementPublisherView.asTuples(payload(PUB), infoBuilder, catalog).isEmpty());
        YElement book = new YElement("bwmeta1.element.b");
        book.addContributor(contributor("publisher", null, "Other Press"));
        assertTrue(YElementPublisherView.asTuples(bare(book), infoBuilder, catalog).isEmpty());
    }
}
