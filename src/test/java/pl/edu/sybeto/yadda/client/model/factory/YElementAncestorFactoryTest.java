/*
 * Checks how createAncestor turns an element into an Ancestor. The ancestor carries over the ext
 * id, level and timestamp it is given, the canonical name as default, the other names, the first
 * id of each class, the published date with its precision, and the contributors. It also reports
 * remote content once a content file with an http location is added.
 */
package pl.edu.sybeto.yadda.client.model.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.bwmeta.model.YContentFile;
import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YDate;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YId;
import pl.edu.sybeto.yadda.bwmeta.model.YLanguage;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.IContributor;
import pl.edu.sybeto.yadda.common.utils.DateUtils;
import pl.edu.sybeto.yadda.desklight.model.Contributor;

/**
 * The rules of the model the jobs rest on: the ancestor entry made of an element.
 */
class YElementAncestorFactoryTest {

    @Test
    void ancestorCarriesNamesLevelContributorsIdsDateAndRemoteContent() {
        YElement element = new YElement("bwmeta1.element.j");
        // The canonical English name must become the default name, while the French alternative
        // must be the only additional name.
        element.addName(new YName(new YLanguage("en"), "The Journal", "canonical"));
        element.addName(new YName(new YLanguage("fr"), "Le Journal", "alternative"));
        // Two ids of the same class: the map of additional identifiers is expected to keep the
        // first, 1234-5678.
        element.addId(new YId("bwmeta1.id-class.ISSN", "1234-5678"));
        element.addId(new YId("bwmeta1.id-class.ISSN", "8765-4321"));
        // A zero day is expected to give month precision and the text "2020-05".
        element.addDate(new YDate("published", 2020, 5, 0));
        // A publisher with an institution identity is expected to come out as an INSTITUTION
        // contributor whose text is its canonical name, "Press".
        YContributor publisher = new YContributor("publisher", true);
        publisher.addName(new YName(null, "Press", "canonical"));
        publisher.setIdentity("bwmeta1.institution.p");
        element.addContributor(publisher);
        // A fixed timestamp lets the equality check match exactly.
        Date timestamp = new Date(1000);

        Ancestor ancestor = new YElementAncestorFactory().createAncestor(element, timestamp, "level-x");

        assertEquals("bwmeta1.element.j", ancestor.getExtid());
        assertEquals("level-x", ancestor.getLevelExtid());
        assertEquals(timestamp, ancestor.getTimestamp());
        assertEquals("The Journal", ancestor.getDefaultName());
        assertEquals(List.of(new YName(new YLanguage("fr"), "Le Journal", "alternative")), ancestor.getAdditionalNames());
        assertEquals("1234-5678", ancestor.getAdditionalIdentifiers().get("bwmeta1.id-class.ISSN"));
        assertEquals("2020-05", ancestor.getPublishedDate().getText());
        assertEquals(DateUtils.Precision.MONTH, ancestor.getPublishedDate().getPrecission().getPrecission());
        IContributor contributor = ancestor.getContributors().get(0);
        assertEquals(Contributor.CONTRIBUTOR_TYPE.INSTITUTION, contributor.getType());
        assertEquals("Press", ((Contributor) contributor).getText());
        // With no content files at all, the ancestor reports no remote content.
        assertFalse(ancestor.hasRemoteContent());

        // The file has one yadda location and one http location; with it, hasRemoteContent must
        // turn true.
        YContentFile file = new YContentFile("pdf");
        file.addLocation("yadda:/archive/a.pdf");
        file.addLocation("http://example.org/a.pdf");
        element.addContent(file);
        // A fresh ancestor is built because the one checked above was made before the file was
        // added.
        assertTrue(new YElementAncestorFactory().createAncestor(element, timestamp, "level-x").hasRemoteContent());
    }
}
