/*
 * Builds a categorization CDocument from the element of an enriched payload. The document gets the
 * element id and a text made of default name, default description, keywords and fulltexts. It also
 * gets the canonical form of the element's first declared language, but only when that form is a
 * valid ISO 639-1 code. The fulltext facade must be set before convert is called, since getText
 * asks it for fulltexts on every non-null element.
 */
package pl.edu.sybeto.yadda.process.bwmeta.simcat;

import org.apache.commons.lang.StringUtils;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YTagList;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.common.helpers.FulltextFacade;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.repo.model.LocalizedText;
import pl.edu.sybeto.yadda.repo.model.utils.LanguageUtils;
import pl.edu.sybeto.yadda.service2.categorization.CDocument;
import pl.edu.sybeto.yadda.tools.textcat.LanguagesIso639_1;

public class YElementToCDocumentConverter {
    private FulltextFacade fulltextFacade;

    public CDocument convert(EnrichedPayload<YElement> enrichedPayload) throws YaddaException {
        YElement el = enrichedPayload.getObject();

        if (el == null) {
            return null;
        }

        CDocument doc = new CDocument();
        doc.setId(el.getId());
        doc.setText(getText(el));

        if (!el.getLanguages().isEmpty()) {
            // Only the first listed language is used, and a null canonical code is turned into an
            // empty string before the ISO 639-1 check.
            String lang = StringUtils.defaultString(LanguageUtils.canonicalLang(el.getLanguages().get(0).getShortCode()));
            if (LanguagesIso639_1.isValid(lang))
                doc.setLanguage(lang);
        }
        return doc;
    }

    private String getText(YElement element) {
        StringBuilder text = new StringBuilder();

        String name = element.getOneName() == null ? null : element.getOneName()
                .getText();
        String desc = element.getOneDescription() == null ? null : element
                .getOneDescription().getText();

        text.append(StringUtils.defaultString(name));
        // A space always separates name and description, so an element with neither still gets a
        // single space before any keywords.
        text.append(" ").append(StringUtils.defaultString(desc));

        String lang = null;
        if (!element.getLanguages().isEmpty())
            lang = StringUtils.defaultString(LanguageUtils.canonicalLang(element.getLanguages().get(0).getShortCode()));
        // A blank language becomes null, so keyword lists of every language are kept and fulltexts
        // are requested without a language.
        if (StringUtils.isBlank(lang))
            lang = null;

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

    public FulltextFacade getFulltextFacade() {
        return fulltextFacade;
    }

    public void setFulltextFacade(FulltextFacade fulltextFacade) {
        this.fulltextFacade = fulltextFacade;
    }
}
