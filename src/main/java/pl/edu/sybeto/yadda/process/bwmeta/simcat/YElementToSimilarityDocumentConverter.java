/*
 * Builds a SimilarityDocument from a categorized enriched element. It sets the id and default
 * name, a text of name, description, keywords and fulltexts, the author names, and the category,
 * language and licenses. It also sets a list of name-value entries holding the default name and
 * description, structure levels, ancestor ids and names per level, the journal name, and each
 * author's name and serialized form. The language comes from the payload rather than the element,
 * and it filters both keywords and fulltexts.
 */
package pl.edu.sybeto.yadda.process.bwmeta.simcat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Required;

import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YStructure;
import pl.edu.sybeto.yadda.bwmeta.model.YTagList;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.common.utils.NameValueUtils;
import pl.edu.sybeto.yadda.process.bwmeta.index.converter.SElementContributorConverter;
import pl.edu.sybeto.yadda.process.common.helpers.FulltextFacade;
import pl.edu.sybeto.yadda.process.model.EnrichedCategorizedYElement;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;
import pl.edu.sybeto.yadda.repo.model.LocalizedText;
import pl.edu.sybeto.yadda.repo.model.utils.LanguageUtils;
import pl.edu.sybeto.yadda.search.model.SElementContributor;
import pl.edu.sybeto.yadda.search.model.SModelUtils;
import pl.edu.sybeto.yadda.service2.similarity.SimilarityDocument;
import pl.edu.sybeto.yadda.tools.content.IAuthorParser;

/**
 * Converts YElement with language extracted as a document language
 * 
 */
public class YElementToSimilarityDocumentConverter {
    /**
     * Source of the fulltexts appended to the document text; it must be set before convert,
     * because getText calls it for every element.
     */
    private FulltextFacade fulltextFacade;

    /**
     * Parser handed to SElementContributorConverter when building the serialized author entries.
     */
    private IAuthorParser authorParser;

    public SimilarityDocument convert(EnrichedCategorizedYElement enrichedPayload) throws YaddaException {
        YElement yElement = enrichedPayload.getObject();
        if (yElement == null) {
            return null;
        }
        SimilarityDocument doc = new SimilarityDocument();
        doc.setId(yElement.getId());
        
        // set sim doc name
        String defaultName = yElement.getOneName() == null ? null : yElement.getOneName().getText();
        // The document name is the default name, and is an empty string when there is none.
        doc.setName(StringUtils.defaultString(defaultName));
        
        // set sim doc text
        doc.setText(getText(yElement, enrichedPayload.getLanguage()));
        
        // set sim doc authors
        doc.setAuthors(getAuthors(yElement));
        
        // set sim doc category and language
        doc.setCategory(enrichedPayload.getCategory());
        doc.setLanguage(enrichedPayload.getLanguage());
        
        // Licenses are copied into a new list only when present; with none, this method does not
        // set the document's licenses.
        if (enrichedPayload.getLicenses() != null) {
            doc.setLicenses(new ArrayList<String>(enrichedPayload.getLicenses()));
        }

        prepareValues(enrichedPayload, doc);

        return doc;
    }

    private String getText(YElement element, String lang) {
        StringBuilder text = new StringBuilder();

        String defaultName = element.getOneName() == null ? null : element.getOneName().getText();
        String defaultDescription = element.getOneDescription() == null ? null : element.getOneDescription().getText();

        text.append(StringUtils.defaultString(defaultName));
        text.append(" ").append(StringUtils.defaultString(defaultDescription));

        // A blank payload language becomes null, so keyword lists of all languages are included
        // and fulltexts are requested without a language filter.
        if (StringUtils.isBlank(lang))
            lang = null;

        // Only tag lists of type "keyword" count. When a language is given, a list is kept only if
        // its language matches: lang "en" keeps an "en" keyword list and drops a "pl" one.
        for (YTagList kws : element.getTagLists()) {
            if ("keyword".equals(kws.getType())
                    && (StringUtils.isEmpty(lang) || LanguageUtils.equalLangs(lang, kws.getLanguage().getShortCode()))) {
                for (String kw : kws.getValues()) {
                    text.append(" ").append(kw);
                }
            }
        }

        for (LocalizedText ftxt : fulltextFacade.getFulltexts(element, lang)) {
            text.append(" ").append(ftxt.getText());
        }

        return text.toString();
    }

    private List<String> getAuthors(YElement el) {
        List<YContributor> orderedContributors = new LinkedList<YContributor>(el.getContributors());
        List<String> authors = new ArrayList<String>();
        for (YContributor cont : orderedContributors) {
            // Contributors without a default name are left out here, while prepareValues still
            // converts them through the contributor converter.
            if (isAuthor(cont) && cont.getOneName() != null) {
                authors.add(cont.getOneName().getText());
            }
        }
        return authors;
    }

    private void prepareValues(EnrichedPayload<YElement> enrichedPayload, SimilarityDocument doc) throws YaddaException {
        YElement element = enrichedPayload.getObject();
        List<String> values = new ArrayList<String>();

        String defaultName = element.getOneName() == null ? null : element.getOneName().getText();
        String defaultDescription = element.getOneDescription() == null ? null : element.getOneDescription().getText();

        addValue("defName", StringUtils.defaultString(defaultName), values);
        addValue("defDescription", StringUtils.defaultString(defaultDescription), values);

        // Each structure with a current part adds one level entry, so an element placed in several
        // hierarchies can give several level values.
        for (YStructure structure : element.getStructures()) {

            if (structure.getCurrent() != null) {
                addValue("level", structure.getCurrent().getLevel(), values);
            }
        }
        Ancestors ancestors = enrichedPayload.getAncestors();

        if (ancestors != null) {

            // Every ancestor of every hierarchy adds an id entry and a name entry whose names
            // carry its level id, e.g. hierarchyDumpId-<level>. Ancestors at the journal level
            // also add journalName.
            for (String hierarchyId : ancestors.getHierarchies()) {
                List<Ancestor> ancestorsOfHierarchy = ancestors.getAncestorsOfHierarchy(hierarchyId);
                for (Ancestor ancestor : ancestorsOfHierarchy) {
                    if (YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL.equals(ancestor.getLevelExtid())) {
                        addValue("journalName", ancestor.getDefaultName(), values);
                    }
                    addValue("hierarchyDumpId-" + ancestor.getLevelExtid(), ancestor.getExtid(), values);
                    addValue("hierarchyDumpName-" + ancestor.getLevelExtid(), ancestor.getDefaultName(), values);
                }
            }
        }

        List<YContributor> orderedContributors = new LinkedList<YContributor>(element.getContributors());
        for (YContributor cont : orderedContributors) {
            // A role of "author" or a blank role counts as an author. Each author is converted to
            // an SElementContributor, so that both its name and its serialized form go into the
            // values.
            if (isAuthor(cont)) {
                SElementContributor sc = SElementContributorConverter.convertYContributor(cont, element, authorParser);
                addValue("authorCoauthorName", sc.getName(), values);
                String serializedAuthor = SModelUtils.serializeElementContributor(sc);
                addValue("authorCoauthorSerialized", serializedAuthor, values);
            }
        }

        doc.setValues(values);
    }

    /**
     * Null or empty values are dropped, so a missing name or id leaves its entry out instead of
     * writing an empty pair.
     */
    private static void addValue(String name, String value, List<String> values) {
        if (!StringUtils.isEmpty(value)) {
            values.add(NameValueUtils.prepareValue(name, value));
        }
    }

    private boolean isAuthor(YContributor cont) {
        String role = cont.getRole();
        // Blank covers null, empty and whitespace-only roles, so contributors without a role are
        // treated as authors.
        return "author".equals(role) || StringUtils.isBlank(role);
    }

    public FulltextFacade getFulltextFacade() {
        return fulltextFacade;
    }

    public void setFulltextFacade(FulltextFacade fulltextFacade) {
        this.fulltextFacade = fulltextFacade;
    }

    /**
     * Marked as a required Spring property, unlike the fulltext facade setter above.
     */
    @Required
    public void setAuthorParser(IAuthorParser authorParser) {
        this.authorParser = authorParser;
    }
}
