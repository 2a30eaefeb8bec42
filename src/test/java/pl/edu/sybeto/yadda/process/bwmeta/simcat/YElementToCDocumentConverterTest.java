/*
 * Checks how the converter builds a CDocument from an element payload. The document takes the
 * element id as its id. Its text joins the name, the description, the keywords and the plain-text
 * content read from the archive through FulltextFacade. It sets a language only for a valid
 * two-letter code.
 */
package pl.edu.sybeto.yadda.process.bwmeta.simcat;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.bwmeta.model.*;
import pl.edu.sybeto.yadda.process.common.helpers.FulltextFacade;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.service2.categorization.CDocument;
import pl.edu.sybeto.yadda.stubs.InMemoryArchive;

class YElementToCDocumentConverterTest {

    final InMemoryArchive archive = new InMemoryArchive();
    final YElementToCDocumentConverter conv = new YElementToCDocumentConverter();

    /**
     * The facade must be wired to the archive before convert, so that the content location can be
     * read.
     */
    YElementToCDocumentConverterTest() {
        FulltextFacade ff = new FulltextFacade();
        ff.setArchiveFacade(archive);
        conv.setFulltextFacade(ff);
    }

    /**
     * The element gets an optional language and two keyword lists: "alpha" in English and "beta"
     * in Polish.
     */
    static YElement el(String lang) {
        YElement e = new YElement("e1");
        if (lang != null) {
            e.addLanguage(new YLanguage(lang));
        }
        for (String[] kw : new String[][] { { "en", "alpha" }, { "pl", "beta" } }) {
            YTagList t = new YTagList("keyword", new YLanguage(kw[0]));
            t.addValue(kw[1]);
            e.addTagList(t);
        }
        return e;
    }

    CDocument convert(YElement e) throws Exception {
        return conv.convert(new EnrichedPayload<YElement>(e.getId(), e, null, null));
    }

    @Test
    void convertsIdTextAndLanguage() throws Exception {
        // "eng" must come out as "en". The text keeps only the English keyword, so "beta" is
        // missing from "Title Abstract. alpha Body".
        YElement e = el("eng");
        e.addName(new YName(null, "Title", null));
        e.addDescription(new YDescription(null, "Abstract."));
        YContentFile f = new YContentFile("plain-text");
        f.addLocation("yadda:/e1/text");
        e.addContent(f);
        archive.put("yadda:/e1/text", "Body".getBytes());
        CDocument d = convert(e);
        assertEquals("e1", d.getId());
        assertEquals("Title Abstract. alpha Body", d.getText());
        assertEquals("en", d.getLanguage());
    }

    @Test
    void languageOnlyWhenIso639_1Valid() throws Exception {
        // Without a language, both keywords are kept behind two leading spaces where the missing
        // name and description would go. An unrecognised language leaves the language null and
        // drops both keywords, giving a single space. A deleted payload converts to null.
        CDocument none = convert(el(null));
        assertNull(none.getLanguage());
        assertEquals("  alpha beta", none.getText());
        CDocument klingon = convert(el("Klingon"));
        assertNull(klingon.getLanguage());
        assertEquals(" ", klingon.getText());
        assertNull(conv.convert(EnrichedPayload.newDeletedEnrichedPayload("e1")));
    }
}
