/*
 * Builds a search-index SElement from an EnrichedPayload that wraps a YElement metadata record
 * together with its cached ancestor hierarchies. convert fills one fresh SElement by calling a
 * fixed sequence of private steps. Each step reads the element, the payload or the Ancestors and
 * writes into that shared result. The order matters because later steps read values that earlier
 * ones set, such as the publish date and the ISBN. Category lookup, fulltext retrieval and
 * contributor preparation go to services injected through setters before use. After the built-in
 * steps, a fixed list of element plugins and then the configurable converter plugins post-process
 * the result.
 */
package pl.edu.sybeto.yadda.process.common.index;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YAffiliation;
import pl.edu.sybeto.yadda.bwmeta.model.YAncestor;
import pl.edu.sybeto.yadda.bwmeta.model.YAttribute;
import pl.edu.sybeto.yadda.bwmeta.model.YCategoryRef;
import pl.edu.sybeto.yadda.bwmeta.model.YConstants;
import pl.edu.sybeto.yadda.bwmeta.model.YContentEntry;
import pl.edu.sybeto.yadda.bwmeta.model.YContentFile;
import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YCurrent;
import pl.edu.sybeto.yadda.bwmeta.model.YDate;
import pl.edu.sybeto.yadda.bwmeta.model.YDescription;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YId;
import pl.edu.sybeto.yadda.bwmeta.model.YLanguage;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.bwmeta.model.YRelation;
import pl.edu.sybeto.yadda.bwmeta.model.YRichText;
import pl.edu.sybeto.yadda.bwmeta.model.YStructure;
import pl.edu.sybeto.yadda.bwmeta.model.YTagList;
import pl.edu.sybeto.yadda.bwmeta.serialization.YRTHelper;
import pl.edu.sybeto.yadda.bwmeta.utils.YContributorUtils;
import pl.edu.sybeto.yadda.client.category.CategoryInfo;
import pl.edu.sybeto.yadda.client.category.CategoryService;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.client.model.IContributor;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfo;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorInfoBuilder;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.common.utils.DateUtils;
import pl.edu.sybeto.yadda.common.utils.DateUtils.Precision;
import pl.edu.sybeto.yadda.common.utils.Utils;
import pl.edu.sybeto.yadda.desklight.model.CustomDate;
import pl.edu.sybeto.yadda.process.bwmeta.index.converter.SElementPlugin;
import pl.edu.sybeto.yadda.process.bwmeta.index.converter.SerializeAuthorsPlugin;
import pl.edu.sybeto.yadda.process.common.helpers.IFulltextFacade;
import pl.edu.sybeto.yadda.process.search.ancestor.AncestorMapper;
import pl.edu.sybeto.yadda.process.search.ancestor.PublisherAncestorMapper;
import pl.edu.sybeto.yadda.process.search.ancestor.ScientificEntityAncestorMapper;
import pl.edu.sybeto.yadda.process.search.ancestor.ScientificInstitutionAncestorMapper;
import pl.edu.sybeto.yadda.process.common.index.converters.ConverterPlugin;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.search.model.SCategory;
import pl.edu.sybeto.yadda.search.model.SDate;
import pl.edu.sybeto.yadda.search.model.SElement;
import pl.edu.sybeto.yadda.search.model.SElementContributor;
import pl.edu.sybeto.yadda.search.model.SIndexedAttribute;
import pl.edu.sybeto.yadda.search.model.SJournalDescendantInfo;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.ArchiveObjectPath;

/**
 * Converts a YElement object into an SElement.
 */
public class YElementToSElementConverter {

    private static final Logger log = LoggerFactory.getLogger(YElementToSElementConverter.class);

    /**
     * Zero-length typed arrays used by asArray and asContributorArray both as the empty result and
     * as the type argument for toArray; because they have no elements, sharing them among all
     * callers exposes nothing that can be changed.
     */
    private final static String[] STRING_ARRAY = new String[]{};
    private final static SElementContributor[] CONTRIBUTOR_ARRAY = new SElementContributor[]{};

    /**
     * Attribute keys that convertOtherAttributes copies verbatim into the result, built once as an
     * unmodifiable set.
     */
    private final static Set<String> indexedAttributes = getIndexedAttributes();
    /**
     * Maps an ancestor level to the mapper that copies that ancestor's data into the result;
     * convertYAncestors skips ancestors whose level has no entry here.
     */
    private static final Map<String, AncestorMapper> ancestorMappers = getAncestorMappers();

    /**
     * Optional: when null, convertFulltext returns without adding anything, even if convert was
     * asked to index fulltext.
     */
    private IFulltextFacade fulltextFacade;
    /**
     * Optional: when null, convertCategories adds no categories at all, including from the compat
     * attribute fallback.
     */
    private CategoryService categoryService;
    /**
     * Needed whenever the element or its ancestors have contributors, since convertAncestors and
     * convertContributors call it without a null check.
     */
    private ContributorInfoBuilder contributorInfoBuilder;

    /**
     * Fixed plugins that run on every result after the built-in conversion steps and before the
     * configurable converterPlugins.
     */
    private final static List<SElementPlugin> elementPlugins;

    static {
        elementPlugins = getElementPlugins();
    }

    /**
     * Chooses how toIndexText renders rich text (true gives plain text, false an XML fragment) and
     * is also passed to the contributor builder.
     */
    private boolean flattenText = true;

    /**
     * Run last in convert, each receiving the payload and the finished result; the setter may
     * replace this with null, which convert tolerates.
     */
    private List<ConverterPlugin<SElement>> converterPlugins = new ArrayList<ConverterPlugin<SElement>>();

    //******************************** BUSINESS METHODS ********************************

    /**
     * Converts a YElement object into an SElement.
     * 
     * @throws YaddaException
     */
    public SElement convert(EnrichedPayload<YElement> payload, boolean indexFulltext) throws YaddaException {
        YElement element = payload.getObject();
        Ancestors ancestors = payload.getAncestors();

        // One fresh result per call; every step below writes into it, so the steps share no state
        // other than this object and the injected services.
        SElement result = new SElement();

        convertPayloadProperties(payload, result);
        // Sets the publish date from the Ancestors cache or from the element itself;
        // convertYAncestors below only supplies a date when this step left none.
        convertBasicProperties(payload, result);
        convertLevels(element, result);
        convertYAncestors(element, result);
        convertAncestors(ancestors, result);
        convertNameDescription(element, result);
        // Must run before convertBookJournalInfo so that an ISBN on the element itself takes
        // precedence over one taken from a book ancestor.
        convertIds(element, result);
        convertKeywords(element, result);
        convertReferences(element, result);
        convertConferences(element, result);
        convertCategories(element, result);
        convertBookJournalInfo(ancestors, element, result);
        convertOtherAttributes(element, result);
        convertContributors(element, result);
        convertContent(payload, result);
        // Fulltext is opt-in per call and also needs a fulltextFacade to have been set.
        if (indexFulltext) {
            convertFulltext(element, result);
        }

        // Element plugins see the complete result, contributors included, but run before the
        // custom converter plugins.
        for (SElementPlugin plugin : elementPlugins) {
            plugin.process(result);
        }

        // A missing publish date is not treated as an error; it is only logged at debug level.
        if (result.getPublishDate() == null) {
            log.debug("Element " + result.getExtId() + " has no 'published' date");
        }

        if (converterPlugins != null) {
            for (ConverterPlugin<SElement> customConverter : converterPlugins) {
                customConverter.process(payload, result);
            }
        }
        return result;
    }

    /**
     * Copy licenses, collections and creation timestamp from payload.
     *
     * @param payload
     * @param result
     */
    private void convertPayloadProperties(EnrichedPayload<YElement> payload, SElement result) {
        // Null or empty collections become the shared empty array, so these fields are never null.
        result.setLicenses(asArray(payload.getLicenses()));
        result.setTags(asArray(payload.getCollections()));
        result.setCreationTimestamp(payload.getCreationTimestamp());
    }

    private void convertBasicProperties(EnrichedPayload<YElement> payload, SElement result) {
        YElement element = payload.getObject();
        Ancestors ancestors = payload.getAncestors();

        result.setExtId(element.getId());

        ////////////////////////////////////////////////////
        //
        // element properties
        //
        ////////////////////////////////////////////////////
        for (YLanguage language : element.getLanguages()) {
            result.addLanguage(language.getShortCode());
        }
        // When the payload carries an Ancestors cache, only ancestor dates are consulted here and
        // the element's own published date is not read.
        if (ancestors != null) {
            //Use ancestor cache for looking for publishedDate
            getPublishedDateFromAncestors(result, ancestors);
        } else {
            YDate publishedDate = YContributorUtils.getPublishedDate(element);
            result.setPublishDate(convertDate(publishedDate));
        }

        // Both bibref attributes must be present, otherwise neither is set. The position must be a
        // decimal integer; any other text makes Integer.parseInt throw NumberFormatException,
        // which is caught neither here nor in convert.
        String bibrefSource = element.getOneAttributeSimpleValue("bibref-source");
        String bibrefPosition = element.getOneAttributeSimpleValue("bibref-position");
        if (bibrefSource != null && bibrefPosition != null) {
            result.setBibrefSource(bibrefSource);
            result.setBibrefPosition(Integer.parseInt(bibrefPosition));
        }
    }

    /**
     * The break leaves only the inner loop. Within each hierarchy the first ancestor with a
     * non-null date is used, and each later hierarchy that has one overwrites the date from an
     * earlier hierarchy. If that date fails to parse, convertDate yields null and the null is
     * stored.
     */
    private void getPublishedDateFromAncestors(SElement result, Ancestors ancestors) {
        for (String hierarchyId : ancestors.getHierarchies()) {
            List<Ancestor> ancestorsOfHierarchy = ancestors.getAncestorsOfHierarchy(hierarchyId);

            for (Iterator<Ancestor> iterator = ancestorsOfHierarchy.iterator(); iterator.hasNext();) {
                Ancestor ancestor = iterator.next();

                CustomDate publishedDate = ancestor.getPublishedDate();
                if (publishedDate != null) {
                    result.setPublishDate(convertDate(publishedDate));
                    break;
                }
            }
        }
    }

    /**
     * Converts a date from Ancestor to SDate
     */
    private SDate convertDate(CustomDate date) {
        // Returns null for a null date, or for one whose getDate throws ParseException, which is
        // logged as a warning; a missing precision is passed on as null.
        SDate result = null;
        if (date != null) {
            Precision precision = date.getPrecission() != null ? 
                    date.getPrecission().getPrecission() : null;
            try {
                Date time = date.getDate();
                result = new SDate(time, precision);
            } catch (ParseException ex) {
                log.warn("Corrupted published date. Will not be indexed.", ex);
            }
        }
        return result;
    }

    /**
     * Converts an YDate into an SDate.
     *
     * @param ydate The object to convert.
     * @return Converted value.
     */
    private SDate convertDate(YDate ydate) {
        // Fields are nested: month is read only when year is set, and day only when month is set,
        // and the precision records the deepest field used. Example: year 2010, month 3, day 0
        // gives 1 March 2010 with precision MONTH; year 0 gives null whatever the other fields
        // hold.
        SDate result = null;

        if (ydate != null) {
            Calendar calendar = DateUtils.getCalendar();
            // Clearing first makes every unset field take its default (first month, first day,
            // midnight) instead of the current time.
            calendar.clear();

            Precision precision = null;

            int year = ydate.getYear();

            if (isYDateFieldSet(year)) {
                calendar.set(Calendar.YEAR, year);
                precision = Precision.YEAR;

                int month = ydate.getMonth();

                if (isYDateFieldSet(month)) {
                    // YDate months are 1-based, while Calendar months are 0-based with JANUARY
                    // equal to 0, so month 3 becomes Calendar.MARCH.
                    calendar.set(Calendar.MONTH, month + Calendar.JANUARY - 1);
                    precision = Precision.MONTH;

                    int day = ydate.getDay();

                    if (isYDateFieldSet(day)) {
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        precision = Precision.DAY;
                    }
                }

                result = new SDate(calendar.getTime(), precision);
            }
        }

        return result;
    }

    /**
     * Zero marks an absent year, month or day in a YDate.
     */
    private boolean isYDateFieldSet(int value) {
        return value != 0;
    }

    private void convertLevels(YElement element, SElement result) {
        // A set, so several structures that share a current level contribute it only once.
        Set<String> levels = new HashSet<String>();

        for (YStructure structure : element.getStructures()) {
            YCurrent current = structure.getCurrent();
            levels.add(current.getLevel());
        }

        result.setLevels(levels);
    }

    private void convertYAncestors(YElement element, SElement result) {
        // Across all structures, each ancestor that yields a date replaces the previous candidate,
        // so the last dated ancestor wins. Ancestors are only considered while the result has no
        // publish date, so a date set by convertBasicProperties is kept, and the candidate is
        // stored once, after the loops.
        SDate publishDate = null;

        for (YStructure structure : element.getStructures()) {
            for (YAncestor ancestor : structure.getAncestors()) {
                AncestorMapper mapper = ancestorMappers.get(ancestor.getLevel());

                if (mapper != null) {
                    mapper.process(result, ancestor);
                }

                if (result.getPublishDate() == null) {
                    SDate date = convertDate(YContributorUtils.getPublishedDate(ancestor));
                    if (date != null) {
                        publishDate = date;
                    }
                }
            }
        }

        if (publishDate != null) {
            result.setPublishDate(publishDate);
        }
    }

    /**
     * Add ancestors' contributors to result SElement
     *
     * @param ancestors
     * @param result
     */
    private void convertAncestors(Ancestors ancestors, SElement result) {
        // Inherited contributors come only from the Ancestors cache, across every hierarchy.
        // Contributors the builder reports as empty are skipped, and no deduplication across
        // hierarchies happens here.
        if (ancestors != null) {
            for (String hierarchy : ancestors.getHierarchies()) {
                for (Ancestor ancestor : ancestors.getAncestorsOfHierarchy(hierarchy)) {
                    for (IContributor contributor : ancestor.getContributors()) {
                        ContributorInfo contributorInfo = contributorInfoBuilder.prepareContributorInfo(contributor);
                        if (!contributorInfo.isEmpty()) {
                            SElementContributor sElementContributor = contributorInfo.convertToSElementContributor();
                            result.addInheritedContributor(sElementContributor);
                        }
                    }
                }
            }
        }
    }

    private String toIndexText(YRichText richText) {
        // A null rich text yields an empty string, so callers can store or test the value without
        // a null check.
        if (richText == null) {
            return "";
        }
        if (flattenText) {
            return richText.toText();
        } else {
            return YRTHelper.toXmlFragment(richText, "\n");
        }
    }

    private void convertNameDescription(YElement element, SElement result) {
        //////////////////////////////////////////////////////
        // 
        //  names
        //
        //////////////////////////////////////////////////////
        YName defaultName = element.getOneName();
        // The default name is stored on its own and excluded from the other names by equals, so
        // any name equal to it is left out of that list too.
        if (defaultName != null) {
            result.setDefaultName(toIndexText(defaultName.getRichText()));
        }

        List<String> names = new ArrayList<String>();
        for (YName name : element.getNames()) {
            if (!name.equals(defaultName)) {
                names.add(toIndexText(name.getRichText()));
            }
        }
        result.setOtherNames(asArray(names));
        //////////////////////////////////////////////////////
        // 
        //  descriptions
        //
        //////////////////////////////////////////////////////
        YDescription defaultDesc = element.getOneDescription();
        // Descriptions whose rendered text is empty according to Utils.emptyStr are left out, both
        // as the default and among the other descriptions; the text is rendered once to test it
        // and again to store it.
        if (defaultDesc != null && !Utils.emptyStr(toIndexText(defaultDesc.getRichText()))) {
            result.setDefaultDescription(toIndexText(defaultDesc.getRichText()));
        }

        List<String> descriptions = new ArrayList<String>();
        for (YDescription description : element.getDescriptions()) {
            if (!description.equals(defaultDesc)) {
                if (!Utils.emptyStr(toIndexText(description.getRichText()))) {
                    descriptions.add(toIndexText(description.getRichText()));
                }
            }
        }
        result.setOtherDescsriptions(asArray(descriptions));
    }

    private void convertIds(YElement element, SElement result) {
        List<String> ids = new ArrayList<String>();

        for (YId id : element.getIds()) {
            // Each identifier is indexed twice: scheme S with value V adds S###V and then the bare
            // V.
            ids.add(id.getScheme() + "###" + id.getValue());
            ids.add(id.getValue());

            // If several ISBN ids exist, the last one wins; ISSN and EISSN values both go into the
            // same ISSN list.
            if ("bwmeta1.id-class.ISBN".equals(id.getScheme())) {
                result.setIsbn(id.getValue());
            } else if ("bwmeta1.id-class.ISSN".equals(id.getScheme())) {
                result.addIssn(id.getValue());
            } else if ("bwmeta1.id-class.EISSN".equals(id.getScheme())) {
                result.addIssn(id.getValue());
            }
        }

        result.setIds(asArray(ids));
    }

    private void convertKeywords(YElement element, SElement result) {
        List<String> keywords = new ArrayList<String>();

        for (YTagList tagList : element.getTagLists()) {
            // Only tag lists typed keyword contribute; their values are appended in order, and
            // duplicates across lists are kept.
            if ("keyword".equals(tagList.getType())) {
                keywords.addAll(tagList.getValues());
            }
        }

        result.setKeywords(asArray(keywords));
    }

    private void convertReferences(YElement element, SElement result) {
        for (YRelation relation : element.getRelations()) {
            // Only reference-to relations with a non-blank reference-text attribute are added,
            // each trimmed.
            if ("reference-to".equals(relation.getType())) {
                String relationText = relation.getOneAttributeSimpleValue("reference-text");
                if (!StringUtils.isBlank(relationText)) {
                    result.addReference(relationText.trim());
                }
            }
        }
    }

    private void convertConferences(YElement element, SElement result) {
        for (YAttribute attr : element.getAttributes("conference.title")) {
            String value = attr.getValue();
            // Blank conference titles are skipped and the rest are trimmed.
            if (!StringUtils.isBlank(value)) {
                result.addConference(value.trim());
            }
        }
    }

    private void convertCategories(YElement element, SElement result) {
        // Per-call cache keyed by classification holding the codes already added, so a
        // supercategory reached from several category refs is added to the result only once.
        Map<String, Set<String>> categoryCache = new HashMap<String, Set<String>>();

        if (categoryService == null) {
            return;
        }

        for (YCategoryRef categoryRef : element.getCategoryRefs()) {
            try {
                // Each ref is expanded into its supercategories by the service; a ServiceException
                // for one ref is logged, and the loop continues with the next ref.
                List<CategoryInfo> superCategories = this.categoryService.getSupercategories(categoryRef.getClassification(), categoryRef.getCode());

                for (CategoryInfo category : superCategories) {
                    String classification = category.getClassificationExtId();
                    String code = category.getCode();
                    Set<String> codes = categoryCache.get(classification);

                    if (codes == null) {
                        codes = new HashSet<String>();
                        categoryCache.put(classification, codes);
                    }

                    if (codes.add(code)) {
                        result.addCategory(new SCategory(classification, code));
                    }
                }
            } catch (ServiceException e) {
                log.warn("Couldn't find category tree for category (" + categoryRef.getClassification() + "," + categoryRef.getCode() + ")", e);
            }
        }

        /* Fall back to compat category attributes */
        if (categoryCache.isEmpty()) {
            for (YAttribute elementCategory : element.getAttributes(YConstants.COMPAT_CATEGORY_REF)) {
                String elementClassification = elementCategory.getOneAttributeSimpleValue(YConstants.COMPAT_CATEGORY_REF_CLASSIFICATION);
                String elementCode = elementCategory.getOneAttributeSimpleValue(YConstants.COMPAT_CATEGORY_REF_CODE);

                try {
                    List<CategoryInfo> superCategories = this.categoryService.getSupercategories(elementClassification, elementCode);
                    for (CategoryInfo category : superCategories) {
                        String classification = category.getClassificationExtId();
                        String code = category.getCode();
                        Set<String> codes = categoryCache.get(classification);

                        if (codes == null) {
                            codes = new HashSet<String>();
                            categoryCache.put(classification, codes);
                        }

                        if (codes.add(code)) {
                            result.addCategory(new SCategory(classification, code));
                        }
                    }
                } catch (ServiceException e) {
                    log.warn("Couldn't find category tree for category (" + elementClassification + "," + elementCode + ")", e);
                }

            }
        }
    }

    private void convertBookJournalInfo(Ancestors ancestors, YElement element, SElement result) {
        // The info object is added to the result even when there is no journal hierarchy; in that
        // case it carries no fields.
        SJournalDescendantInfo journalInfo = new SJournalDescendantInfo();
        YStructure structure = element.getStructure("bwmeta1.hierarchy-class.hierarchy_Journal");
        if (structure != null) {
            // The ancestor level decides what is taken: a journal gives its name, ext id and
            // ISSNs, a book gives ISSNs and possibly an ISBN, and a volume or issue gives its
            // canonical name.
            for (YAncestor ancestor : structure.getAncestors()) {

                if (ancestor.getLevel().equals(YConstants.EXT_LEVEL_JOURNAL_JOURNAL)) {
                    // Journal name and ext id are set only when a canonical name exists; that name
                    // also becomes an ancestor name of the result.
                    if (ancestor.getOneName("canonical") != null) {
                        journalInfo.setJournalName(toIndexText(ancestor.getOneName("canonical").getRichText()));
                        journalInfo.setJournalExtId(ancestor.getIdentity());
                        result.addAncestorName(journalInfo.getJournalName());
                    }
                }

                if (YConstants.EXT_LEVEL_JOURNAL_JOURNAL.equals(ancestor.getLevel())) {
                    result.addIssn(ancestor.getId("bwmeta1.id-class.ISSN"));
                    result.addIssn(ancestor.getId("bwmeta1.id-class.EISSN"));
                }

                if (YConstants.EXT_LEVEL_BOOK_BOOK.equals(ancestor.getLevel())) {
                    result.addIssn(ancestor.getId("bwmeta1.id-class.ISSN"));
                    result.addIssn(ancestor.getId("bwmeta1.id-class.EISSN"));

                    // convertIds has already run, so a book's ISBN is used only when the element
                    // had no ISBN of its own or an empty one.
                    if (result.getIsbn() == null || result.getIsbn().isEmpty()) {
                        result.setIsbn(ancestor.getId("bwmeta1.id-class.ISBN"));
                    }
                }

                if (ancestor.getLevel().equals(YConstants.EXT_LEVEL_JOURNAL_VOLUME)) {
                    if (ancestor.getOneName("canonical") != null) {
                        journalInfo.setVolume(toIndexText(ancestor.getOneName("canonical").getRichText()));
                    }
                }

                if (ancestor.getLevel().equals(YConstants.EXT_LEVEL_JOURNAL_ISSUE)) {
                    if (ancestor.getOneName("canonical") != null) {
                        journalInfo.setIssue(toIndexText(ancestor.getOneName("canonical").getRichText()));
                    }
                }
            }
        }

        result.addInfo(journalInfo);
    }

    private void convertOtherAttributes(YElement element, SElement result) {
        for (YAttribute attribute : element.getAttributes()) {
            // Only keys in indexedAttributes are kept; each matching attribute, including repeats
            // of the same key, becomes its own SIndexedAttribute.
            if (indexedAttributes.contains(attribute.getKey())) {
                result.addInfo(new SIndexedAttribute(attribute.getKey(), attribute.getValue()));
            }
        }
    }

    private void convertContributors(YElement element, SElement result) {

        // Contributors are split by isPerson into persons and others, each list keeping the
        // element's order.
        List<SElementContributor> persons = new ArrayList<SElementContributor>();
        List<SElementContributor> otherContributors = new ArrayList<SElementContributor>();

        for (YContributor cont : element.getContributors()) {
            // flattenText is passed on, so contributor preparation follows the same switch as
            // toIndexText.
            ContributorInfo contributorInfo = contributorInfoBuilder.prepareContributorInfo(cont, flattenText);

            if (!contributorInfo.isEmpty()) {

                SElementContributor sElementContributor = contributorInfo.convertToSElementContributor();

                // Affiliation refs are resolved against the element's own affiliations, and a ref
                // with no matching affiliation is skipped.
                for (String affRef : cont.getAffiliationRefs()) {
                    YAffiliation affiliation = element.getAffiliation(affRef);
                    if (affiliation != null) {
                        sElementContributor.addAffiliation(affiliation.getSimpleText());
                    }
                }

                if (cont.isPerson()) {
                    persons.add(sElementContributor);
                } else {
                    otherContributors.add(sElementContributor);
                }
            }
        }

        result.setPersons(asContributorArray(persons));
        result.setOtherContributors(asContributorArray(otherContributors));
    }

    private void convertContent(EnrichedPayload<YElement> payload, SElement result) {
        YElement element = payload.getObject();

        if (CollectionUtils.isNotEmpty(element.getContents())) {
            for (YContentEntry contentEntry : element.getContents()) {
                // Each file location sets a flag: a valid archive path marks local content, and
                // any other location marks remote content, so an element can end up with both.
                if (contentEntry.isFile()) {
                    YContentFile contentFile = (YContentFile) contentEntry;

                    for (String location : contentFile.getLocations()) {
                        if (ArchiveObjectPath.isValid(location)) {
                            result.hasContent(true);
                        } else {
                            result.setRemoteContent(true);
                        }
                    }
                }
            }
            // Content licenses are copied only when the element has at least one content entry.
            if (CollectionUtils.isNotEmpty(payload.getContentLicenses())) {
                for (String license : payload.getContentLicenses()) {
                    result.addContentLicense(license);
                }
            }
        }
        // Runs even when there are no contents, so an element without any can still be flagged
        // remote through its ancestors.
        convertRemoteContent(payload.getAncestors(), result);
    }

    private void convertRemoteContent(Ancestors ancestors, SElement result) {
        // Remote content is the OR of the element's own flag, set just above, and the ancestors'
        // flag; a null Ancestors counts as false.
        boolean hasRemoteContent = result.hasRemoteContent() || (ancestors != null && ancestors.hasRemoteContent());
        result.setRemoteContent(hasRemoteContent);
    }

    private void convertFulltext(YElement el, SElement result) {
        if (fulltextFacade == null) {
            return;
        }

        YLanguage lang = el.getOneLanguage();
        // An element without a language is passed an empty language code.
        List<String> ftxts = fulltextFacade.getFulltexts(el, lang != null ? lang.getShortCode() : "");

        // A null or empty list from the facade leaves the result unchanged and skips the debug
        // log.
        if (ftxts == null || ftxts.isEmpty()) {
            return;
        } else {
            for (String f : ftxts) {
                result.addFulltext(f);
            }
            log.debug("Added fulltexts for element: {}", el.getId());
        }
    }

    private String[] asArray(Collection<String> collection) {
        String[] result;

        // Null or empty maps to the shared empty array. Otherwise toArray, given a zero-length
        // array, allocates a new array of the collection's size, filled in iteration order.
        if (CollectionUtils.isEmpty(collection)) {
            result = STRING_ARRAY;
        } else {
            result = collection.toArray(STRING_ARRAY);
        }

        return result;
    }

    private SElementContributor[] asContributorArray(Collection<SElementContributor> collection) {
        SElementContributor[] result;

        // Same rule as asArray: null or empty gives the shared empty contributor array.
        if (CollectionUtils.isEmpty(collection)) {
            result = CONTRIBUTOR_ARRAY;
        } else {
            result = collection.toArray(CONTRIBUTOR_ARRAY);
        }

        return result;
    }

    //******************************** SETTERS ********************************

    public void setCategoryService(CategoryService categoryService) {
        this.categoryService = categoryService;
    }

    public void setContributorInfoBuilder(ContributorInfoBuilder contributorInfoBuilder) {
        this.contributorInfoBuilder = contributorInfoBuilder;
    }

    //******************************** PRIVATE CLASS METHODS ********************************

    private static Map<String, AncestorMapper> getAncestorMappers() {
        // Keyed by the level each mapper reports, which matches the lookup by ancestor level in
        // convertYAncestors.
        Map<String, AncestorMapper> result = new HashMap<String, AncestorMapper>();
        AncestorMapper[] mappers = {new PublisherAncestorMapper(), new ScientificEntityAncestorMapper(), new ScientificInstitutionAncestorMapper()};

        for (AncestorMapper mapper : mappers) {
            result.put(mapper.getAncestorLevel(), mapper);
        }

        return result;
    }

    private static Set<String> getIndexedAttributes() {
        Set<String> result = new HashSet<String>();

        // The only attribute key copied by convertOtherAttributes; keys added here are indexed as
        // SIndexedAttribute entries.
        result.add("baztech.autor.adress");

        return Collections.unmodifiableSet(result);
    }

    private static List<SElementPlugin> getElementPlugins() {
        List<SElementPlugin> result = new ArrayList<SElementPlugin>();

        // SerializeAuthorsPlugin is the only fixed element plugin, and the list is unmodifiable,
        // so additions per instance go through setConverterPlugins.
        result.add(new SerializeAuthorsPlugin());

        return Collections.unmodifiableList(result);
    }

    public void setFulltextFacade(IFulltextFacade fulltextFacade) {
        this.fulltextFacade = fulltextFacade;
    }

    public void setConverterPlugins(List<ConverterPlugin<SElement>> converterPlugins) {
        // Replaces the default empty list; null is accepted and turns custom plugins off.
        this.converterPlugins = converterPlugins;
    }

    public void setFlattenText(boolean flattenText) {
        // Affects toIndexText and contributor preparation in every later convert call on this
        // instance.
        this.flattenText = flattenText;
    }
}
