/*
 * Tests the module that assigns titlegroup licences to elements of the journal hierarchy, using a
 * semicolon-separated file. Each call to licences wraps an element and its ancestors in a payload
 * of collection c, runs process with a new holder and returns the licences gathered. The
 * constructor's file gives "old" for ISSN 1111-1111 up to 1999, "new" from 2000, and "hold" with
 * no years, which is also on the one-year hold list. JUnit builds a new instance for each test, so
 * setters called in one test do not reach the others.
 */
package pl.edu.sybeto.yadda.process.common.license.processor;

import static org.junit.jupiter.api.Assertions.*;
import static pl.edu.sybeto.yadda.repo.id.YaddaIdConstants.*;

import java.time.LocalDate;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;

import pl.edu.sybeto.yadda.bwmeta.model.*;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.desklight.model.CustomDate;
import pl.edu.sybeto.yadda.elsevier.parser.ParserException;
import pl.edu.sybeto.yadda.process.common.license.holder.YLicenseCollectionHolder;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

class YTitlegroupLicenseProcessorModuleTest {

    static final String H = "bwmeta1.hierarchy-class.hierarchy_Journal", T = "aas.security.license.elsevier:titlegroup:",
            ISSN = "bwmeta1.id-class.ISSN";

    YTitlegroupLicenseProcessorModule module = new YTitlegroupLicenseProcessorModule();
    ProcessContext pc = new ProcessContext("1", "t", new HashMap<>());

    YTitlegroupLicenseProcessorModuleTest() throws Exception {
        module.setTitleGroupFile(new ByteArrayResource(
                "# test\nold;1111-1111;;1999\nnew;1111-1111;2000;\n\nhold; 2222-222x ;;\n".getBytes()));
        module.setOneYearHoldOnTitlegroups(Set.of("hold"));
        module.afterPropertiesSet();
    }

    /**
     * The element id is "e-" plus the level, which
     * journalAndNumberCacheIssnAndDateForTheirChildren relies on. A year of 0 adds no date, and a
     * null id adds no identifier.
     */
    static YElement el(String level, String id, String value, int year) {
        YElement e = new YElement("e-" + level);
        YStructure s = new YStructure(H);
        s.setCurrent(new YCurrent(level));
        e.addStructure(s);
        if (id != null) {
            e.addId(new YId(id, value));
        }
        if (year != 0) {
            e.addDate(new YDate("published", year, 0, 0));
        }
        return e;
    }

    static Ancestor anc(String id, String level, String date, String scheme, String issn) {
        Ancestor a = new Ancestor();
        a.setExtid(id);
        a.setLevelExtid(level);
        a.setPublishedDate(date == null ? null : new CustomDate(date));
        if (scheme != null) {
            a.getAdditionalIdentifiers().put(scheme, issn);
        }
        return a;
    }

    static Ancestor journal(String scheme, String issn) {
        return anc("j" + scheme + issn, ID_LEVEL_JOURNAL_JOURNAL, null, scheme, issn);
    }

    Set<String> licences(YElement e, Ancestor... ancestors) throws Exception {
        EnrichedPayload<YElement> p = new EnrichedPayload<>(e.getId(), e, Set.of("c"), null);
        Ancestors a = new Ancestors();
        a.setAncestorsOfHierarchy(H, List.of(ancestors));
        p.setAncestors(a);
        YLicenseCollectionHolder holder = new YLicenseCollectionHolder();
        module.process(new YLicenseProcessingContext<>(p, holder, null, pc));
        return holder.getLicenses();
    }

    Set<String> article(String date, Ancestor journal) throws Exception {
        // The article itself has no date, so the date passed to its ancestor entry decides.
        return licences(el(ID_LEVEL_JOURNAL_ARTICLE, null, null, 0), anc("a", ID_LEVEL_JOURNAL_ARTICLE, date, null, null), journal);
    }

    @Test
    void upperLevelsGetEveryTitlegroupOthersNone() throws Exception {
        for (String level : List.of(ID_LEVEL_JOURNAL_PUBLISHER, ID_LEVEL_JOURNAL_JOURNAL, ID_LEVEL_JOURNAL_YEAR,
                "bwmeta1.level.hierarchy_Journal_Series", ID_LEVEL_JOURNAL_VOLUME)) {
            assertEquals(Set.of(T + "_all"), licences(el(level, null, null, 0)), level);
        }
        assertEquals(Set.of(), licences(el(ID_LEVEL_BOOK_BOOK, null, null, 0)));
        module.setSupportedCollectionNames(List.of("other"));
        // With only "other" supported, a payload in collection c gets nothing.
        assertEquals(Set.of(), licences(el(ID_LEVEL_JOURNAL_JOURNAL, null, null, 0)));
    }

    @Test
    void articleGetsTitlegroupsOfItsJournalCoveringItsDate() throws Exception {
        Ancestor j = journal(ISSN, "1111-1111");
        // 1999-12-31 falls in old's last year and 2000 in new's first.
        assertEquals(Set.of(T + "old"), article("1999-12-31", j));
        assertEquals(Set.of(T + "new"), article("2000", j));
        // With no date, the article gets every titlegroup of its journal.
        assertEquals(Set.of(T + "old", T + "new"), article(null, j));
        // no ancestor date: the element's own
        assertEquals(Set.of(T + "new"), licences(el(ID_LEVEL_JOURNAL_PART, null, null, 2003), j));
        // ISSN or EISSN, canonized on both sides
        assertEquals(Set.of(T + "old"), article("1980", journal("bwmeta1.id-class.EISSN", "1111-1111")));
        // An unknown ISSN, or no journal ancestor at all, gives no licence.
        assertEquals(Set.of(), article("1980", journal(ISSN, "9999-9999")));
        assertEquals(Set.of(), licences(el(ID_LEVEL_JOURNAL_ARTICLE, null, null, 1980)));
    }

    @Test
    void rejectsMalformedTitlegroupFile() {
        // Each input must make afterPropertiesSet throw ParserException: the first has three
        // fields, and the second has a non-digit in a year.
        for (String bad : List.of("g;1111-1111;1990\n", "g;1111-1111;19x0;\n", "g;1111-1111;;\ng;11111111;;\n")) {
            module.setTitleGroupFile(new ByteArrayResource(bad.getBytes()));
            assertThrows(ParserException.class, module::afterPropertiesSet, bad);
        }
    }

    @Test
    void holdOnTitlegroupTurnsPublicAfterAYear() throws Exception {
        Ancestor j = journal(ISSN, " 2222-222X");
        LocalDate now = LocalDate.now();
        // Dates are taken from today, so a month back keeps the hold licence and thirteen months
        // back gives the public licence instead; no date keeps the hold.
        assertEquals(Set.of(T + "hold"), article(now.minusMonths(1).toString(), j));
        assertEquals(Set.of("aas.security.license.public"), article(now.minusMonths(13).toString(), j));
        assertEquals(Set.of(T + "hold"), article(null, j));
    }

    @Test
    void journalAndNumberCacheIssnAndDateForTheirChildren() throws Exception {
        // The journal element with an ISSN gets "_all" itself and, as the checks below show, keeps
        // its ISSN for its children.
        assertEquals(Set.of(T + "_all"), licences(el(ID_LEVEL_JOURNAL_JOURNAL, ISSN, "1111-1111", 0)));
        Ancestor j = journal(null, null);
        j.setExtid("e-" + ID_LEVEL_JOURNAL_JOURNAL);
        YElement number = el(ID_LEVEL_JOURNAL_NUMBER, null, null, 1990);
        // The journal ancestor has no ISSN but has the id of the element just processed, so the
        // number, dated 1990, gets old.
        assertEquals(Set.of(T + "old"), licences(number, anc(number.getId(), ID_LEVEL_JOURNAL_NUMBER, null, null, null), j));
        // The article's own year 2005 would give new, yet it gets old, because the number's 1990
        // is used.
        assertEquals(Set.of(T + "old"), licences(el(ID_LEVEL_JOURNAL_ARTICLE, null, null, 2005),
                anc("a", ID_LEVEL_JOURNAL_ARTICLE, null, null, null), anc(number.getId(), ID_LEVEL_JOURNAL_NUMBER, null, null, null), j));
    }
}
