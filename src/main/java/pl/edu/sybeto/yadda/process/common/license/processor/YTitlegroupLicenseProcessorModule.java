package pl.edu.sybeto.yadda.process.common.license.processor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

import pl.edu.sybeto.yadda.common.utils.DateUtils;
import pl.edu.sybeto.yadda.bwmeta.model.YDate;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.desklight.model.reference.Serializer;
import pl.edu.sybeto.yadda.elsevier.parser.ElsevierTitleGroupParser;
import pl.edu.sybeto.yadda.elsevier.parser.ParserException;
import pl.edu.sybeto.yadda.process.common.license.holder.YLicenseCollectionHolder;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;
import pl.edu.sybeto.yadda.service2.catalog.CatalogException;
import pl.edu.sybeto.yadda.service2.catalog.ICatalogFacade;

/**
 * Module assigning Elsevier titlegroup licenses to Y elements.
 * Publisher, Journal, Year, Series and Volume level elements get a wildcard titlegroup license.
 * Number, Article and Part level elements get licenses of titlegroups containing their journal
 * (matched by ISSN/EISSN) and publication date.
 */
public class YTitlegroupLicenseProcessorModule implements ILicenseProcessorModule<EnrichedPayload<YElement>, YLicenseCollectionHolder>, InitializingBean {
    /**
     * The aux-param key under which the journal extId to YElsevierISSNContextEntry map lives in
     * the ProcessContext.
     */
    public static final String ELSEVIER_ISSN_MAPPINGS_CONTEXT_KEY = "elsevier_issn_mappings";

    private final Logger log = LoggerFactory.getLogger(getClass());
    /** Supported collection names enabling module's processing */
    private List<String> supportedCollectionNames;
    /** Ordered types of dates checked when picking element's date */
    private String[] orderedDateTypes = new String[] { "published", "issued" };
    /** Resource holding configuration of titlegroups */
    private Resource titleGroupFile;
    /** Titlegroup data */
    private Map<String, ElsevierTitleGroupParser.TitleGroupEntry> titleGroupData;
    /** Set of titlegroup IDs having one year hold-on period after which whole document becomes public*/
    private Set<String> oneYearHoldOnTitlegroups = Collections.singleton("cell-backfile");
    /** Bwmeta deserializer */
    private Serializer<?> bwmetaSerializer;
    /** Interface to Catalog */
    private ICatalogFacade<String> catalogFacade;
    
    /**
     * Internal class describing entry of license info computed form current element
     */
    class LicenseEntry {
        /** issn of journal containing currently described element */
        final String issn;
        /** eissn of journal containing currently described element */
        final String eissn;
        /** Date determining position of element on time axis */
        final Date publDate;
        /**
         * constructor
         * @param issn
         * @param eissn
         * @param publDate
         */
        LicenseEntry(String issn, String eissn, Date publDate) {
            // issn and eissn may each be null, but processing never builds an entry with both
            // missing. A null publDate means no date was found.
            this.issn = issn;
            this.eissn = eissn;
            this.publDate = publDate;
        }
    }

    @Override
    public void afterPropertiesSet() throws ParserException {
        // Spring calls this after all setters, so titleGroupFile must be set by then. The parsed
        // result, including null, replaces titleGroupData.
        titleGroupData = initializeTitleGroupData();
    }

    /**
     * Initializes titleGroupData entry with freshly parsed contents of file held under titleGroupFile.
     * 
     * @return freshly computed titlegroup data based on titleGroupFile
     * @throws ParserException
     */
    private Map<String, ElsevierTitleGroupParser.TitleGroupEntry> initializeTitleGroupData() throws ParserException {
        log.debug("initializing title group data...");
        ElsevierTitleGroupParser parser = new ElsevierTitleGroupParser();
        long startTime = System.currentTimeMillis();

        Map<String, ElsevierTitleGroupParser.TitleGroupEntry> localTitleGroupData = parser.process(this.titleGroupFile, true);

        if (localTitleGroupData != null) {
            log.debug("imported " + localTitleGroupData.size() + " titlegroups in "
                    + (System.currentTimeMillis() - startTime) + " ms.");
            return localTitleGroupData;
        } else {
            log.error("got null data after processing file: "
                    + titleGroupFile.getFilename());
        }
        return null;
    }

    /**
     * Adds to batch titlegroup licenses deciding on access to related document.
     * 
     * First, checks if processed element belongs to a supported collection.
     *
     * Next, determines element's level and its journal and publication date.
     * 
     * The licenses are then added to batch holder kept in context.
     */
    @Override
    public void process(YLicenseProcessingContext<EnrichedPayload<YElement>, YLicenseCollectionHolder> ctx) throws Exception {
        // Stays empty for logging when the payload holds no element.
        String extId = "";
        YElement element = ctx.getElement().getObject();

        if (element != null) {
            extId = element.getId();
        }

        if (isSupportedCollection(ctx.getElement())) {
            log.debug("processing element extId: " + extId);

            // A null result means the level was missing or unsupported. An empty set adds nothing
            // either.
            Set<String> titlegroupLicenses = dispatchProcessing(ctx);

            if (titlegroupLicenses != null) {
                ctx.getBatchHolder().addAllLicenses(titlegroupLicenses);
            }
        } else {
            log.debug("unsupported collection of element " + extId + ", only the following collections: "
                    + StringUtils.join(supportedCollectionNames, ";") + ") are supported");
        }
    }

    /* ==================================================================================
     * protected methods 
     * ==================================================================================
     */
    
    /**
     * Determines level of processed element and passes decision about appropriate processing action to proper handlers.
     * Returns null if problem with locating or recognizing element's level occurred.
     * 
     * @param ctx
     * @return determined titlegroup licenses or null when problems occured
     * @throws CatalogException
     * @throws YaddaException
     * @throws ParseException
     */
    protected Set<String> dispatchProcessing(YLicenseProcessingContext<EnrichedPayload<YElement>, YLicenseCollectionHolder> ctx) throws CatalogException, YaddaException, ParseException {
        String levelExtId = getLevelExtId(ctx.getElement());

        if (levelExtId != null) {
            // Publisher, Journal, Year, Series and Volume levels all receive the wildcard license
            // regardless of dates. Only Number, Article and Part are matched against titlegroups.
            if (levelExtId.equals(YaddaIdConstants.ID_LEVEL_JOURNAL_PUBLISHER)) {
                return prepareAllTitleGroupLicense();
            } else if (levelExtId.equals(YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL)) {
                // always allow access to Journal level elements
                // but record ISSN/EISSN mapping
                processJournalElement(ctx.getElement(), ctx.getProcessContext());
                return prepareAllTitleGroupLicense();
            } else if (levelExtId.equals(YaddaIdConstants.ID_LEVEL_JOURNAL_YEAR) ||
                levelExtId.equals("bwmeta1.level.hierarchy_Journal_Series") || levelExtId.equals(YaddaIdConstants.ID_LEVEL_JOURNAL_VOLUME)) {
                // always allow access
                return prepareAllTitleGroupLicense();
            } else if (levelExtId.equals(YaddaIdConstants.ID_LEVEL_JOURNAL_NUMBER)) {
                // A null LicenseEntry becomes an empty set here, not null.
                return getTitlegroupLicenses(processNumberElement(ctx.getElement(), ctx.getProcessContext()));
            } else if (levelExtId.equals(YaddaIdConstants.ID_LEVEL_JOURNAL_ARTICLE) || levelExtId.equals(YaddaIdConstants.ID_LEVEL_JOURNAL_PART)) {
                return getTitlegroupLicenses(processNumberChildElement(ctx.getElement(), ctx.getProcessContext()));
            } else {
                log.error("unsupported level: " + levelExtId);
            }
        } else {
            log.error("couldn't determine element's level: " + ctx.getElement().getId());
        }

        // Unknown or missing levels add no license at all for the element.
        return null;
    }

    /**
     * Returns titlegroup licenses set holding a single wildcard license allowing access to any titlegroup.
     */
    protected Set<String> prepareAllTitleGroupLicense() {
        // A mutable set is returned, so the caller may add to it.
        Set<String> result = new HashSet<String>(1);
        result.add("aas.security.license.elsevier:titlegroup:_all");
        return result;
    }

    /**
     * 
     * Retrieves levelExtId from the bwmeta journal hierarchy.
     * @return found levelExtId or null if not found.
     */
    protected String getLevelExtId(EnrichedPayload<YElement> payload) throws YaddaException {
        // Returns null when the element, its Journal hierarchy structure, or the current level
        // entry is missing.
        if (payload.getObject() != null && payload.getObject().getStructure("bwmeta1.hierarchy-class.hierarchy_Journal") != null &&
            payload.getObject().getStructure("bwmeta1.hierarchy-class.hierarchy_Journal").getCurrent() != null) {
            return payload.getObject().getStructure("bwmeta1.hierarchy-class.hierarchy_Journal").getCurrent().getLevel();
        } else {
            return null;
        }
    }

    /**
     * Extracts journal ISSN and EISSN from journal element and adds them to context as a mapping to journal extId.
     * 
     * @param journalElement
     * @return array holding ISSN and EISSN
     * @throws YaddaException
     */
    protected String[] processJournalElement(EnrichedPayload<YElement> journalElement, ProcessContext context) throws YaddaException {
        return processJournalElement(journalElement.getObject(), context);
    }

    /**
     * Extracts journal ISSN and EISSN from journal element and adds them to context as a mapping to journal extId.
     * @param journalElement
     * @return array holding ISSN and EISSN
     */
    protected String[] processJournalElement(YElement journalElement, ProcessContext context) {
        if (journalElement == null) {
            log.debug("null journal element");
            return null;
        }

        // A cached entry takes precedence and is returned as stored. A fresh entry is stored with
        // raw values but returned uppercased. Case does not matter downstream, because
        // getTitlegroupLicenses uppercases again.
        YElsevierISSNContextEntry storedISSNEntry = getElsevierContextEntry(journalElement.getId(), context);

        if (storedISSNEntry == null) {
            String issn = journalElement.getId("bwmeta1.id-class.ISSN");
            String eissn = journalElement.getId("bwmeta1.id-class.EISSN");

            // Only the case where both numbers are missing is rejected. One of ISSN or EISSN may
            // be null in the stored entry and in the returned array.
            if (issn == null && eissn == null) {
                log.error("neither ISSN not EISSN number found for journalElement: " + journalElement.getId());
                return null;
            }

            putElsevierContextEntry(journalElement.getId(), new YElsevierISSNContextEntry(issn, eissn), context);

            return new String[] { issn != null ? issn.toUpperCase() : null, eissn != null ? eissn.toUpperCase() : null };
        } else {
            return new String[] { storedISSNEntry.getIssn(), storedISSNEntry.getEissn() };
        }
    }

    /**
     * Retrieves journal ISSN and EISSN for element Number and extracts publication date from the element or its ancestors.
     * Additionally inserts computed date into context under element's extId.
     * If journal ISSN/EISSN numbers weren't found then null is returned.
     * If journal was found but no dates were fond than corresponding LicenseEntry with null date is returned.
     * 
     * @param numberPayload analyzed Number element
     * @param context current processing context
     * @return LicenseEntry for Number element
     * @throws CatalogException
     * @throws YaddaException
     * @throws ParseException
     */
    protected LicenseEntry processNumberElement(EnrichedPayload<YElement> numberPayload, ProcessContext context) throws CatalogException, YaddaException, ParseException {
        // ISSN/EISSN are looked up in this order: the context cache, then the Journal ancestor,
        // then a catalog lookup by extId. The first one that yields values wins.
        String journalExtId = getAncestorExtId(numberPayload, YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL, "bwmeta1.hierarchy-class.hierarchy_Journal");

        if (journalExtId != null) {
            // journal
            String[] journalISSNs = null;
            
            // check if journal ISSN/EISSN is cached in context:
            YElsevierISSNContextEntry storedISSNEntry = getElsevierContextEntry(journalExtId, context);

            if (storedISSNEntry != null) {
                journalISSNs = new String[] { storedISSNEntry.getIssn(), storedISSNEntry.getEissn() };
            }

            if (journalISSNs == null) {
                // ... fallback 1 - find journal in ancestors and cache it in context
                journalISSNs = getISSNFromAncestors(numberPayload.getAncestors());

                if (journalISSNs == null) {
                    // ... fallback 2 - get journal from catalog and cache it in context
                    YElement journalElement = getElement(journalExtId);

                    // we didn't find journal element, leave
                    if (journalElement == null) {
                        // An unresolvable journal gives no LicenseEntry, so getTitlegroupLicenses
                        // returns an empty set.
                        return null;
                    }

                    journalISSNs = processJournalElement(journalElement, context);
                } else {
                    // we found ISSN/EISSN within ancestor - we store it in context
                    putElsevierContextEntry(journalExtId,
                            new YElsevierISSNContextEntry(journalISSNs[0], journalISSNs[1]), context);
                }
            }

            // This can be null only when processJournalElement found neither ISSN nor EISSN.
            if (journalISSNs != null) {
                // number
                if (numberPayload.getObject() != null) {
                    // we use date from current number element if available
                    YDate yDate = pickDate(numberPayload.getObject());

                    if (yDate != null) {
                        // When the picked YDate has no year, date is null. The entry is then
                        // returned with a null date, and neither ancestors nor other date types
                        // are tried.
                        Date date = getDateFor(yDate);

                        // store extracted date data
                        putDateInElsevierContextEntry(journalExtId, numberPayload.getObject().getId(), date, context);

                        return new LicenseEntry(journalISSNs[0], journalISSNs[1], date);
                    }
                }

                // we check ancestors for date info
                Date storedDate = getPublicationDateFromAncestors(numberPayload.getAncestors());

                if (storedDate != null) {
                    putDateInElsevierContextEntry(journalExtId, numberPayload.getObject().getId(), storedDate, context);
                    return new LicenseEntry(journalISSNs[0], journalISSNs[1],
                            storedDate);
                }

                // no date found in element nor ancestors - return journal ISSN/EISSN with null date
                log.debug("couldn't find proper licensing date for Number element " + numberPayload.getId());
                return new LicenseEntry(journalISSNs[0], journalISSNs[1], null);
            } else {
                log.warn("couldn't find Journal ISSN/EISSN for Number element: " + numberPayload.getId());
                return null;
            }
        } else {
            log.error("couldn't find Journal level among ancestors of Number element: " + numberPayload.getId());
            return null;
        }
    }

    /**
     * attempts to parse Date entry from yearTitle in format 'yyyy' to get Date representing 1.1.yyyy
     * @param yearTitle
     * @return parsed Date or null in case of parse failure
     */
    protected Date getDateFromYearTitle(String yearTitle) {
        if (yearTitle != null) {
            yearTitle = yearTitle.trim();

            // Only four-character titles are parsed. For example, "2005" gives 1 January 2005 at
            // 00:00 in the default time zone, while "05" or "2005a" give null.
            if (yearTitle.length() == 4) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy");

                try {
                    return df.parse(yearTitle);
                } catch (ParseException e) {
                    log.debug("unable to parse year title '" + yearTitle + "' to Date format");
                }
            }
        } 
        return null;
    }

    /**
     * Returns first found (according to order given by orderedDateTypes) date form element or null if none were found.
     * @param element
     * @return YDate instance or null if none of valid date types were found in element
     */
    protected YDate pickDate(YElement element) {
        if (element != null) {
            YDate candidate;

            // iterate on date types in configured order
            for (String currentDateType : orderedDateTypes) {
                // Types are tried in orderedDateTypes order. The first present type wins even if
                // its YDate lacks a year.
                candidate = element.getDate(currentDateType);

                if (candidate != null) {
                    return candidate;
                }
            }
        }

        return null;
    }

    /**
     * Returns a Date instance representing YDate object passed as a parameter.
     * If passed date is null or holds no year - returns null.
     * If date doesn't hold month - sets it to January and 1st day.
     * If date doesn't hold day - sets it to 1st day of month.
     * @param date YDate instance or null
     * @return a Date instance representing YDate object passed as a parameter with missing
     * month and day of month set to January and 1st day of month.
     */
    protected static Date getDateFor(YDate date) {
        if (date != null) {
            Calendar calendar = DateUtils.getCalendar();
            // Clearing first makes every field that is not set below default to the earliest value
            // rather than to the current time. For example, year 2005 with month 0 gives 1 January
            // 2005, 00:00:00.000.
            calendar.clear();

            int year = date.getYear();

            // A year of 0 counts as unset, so the whole method returns null even when month or day
            // hold values.
            if (isYDateFieldSet(year)) {
                calendar.set(Calendar.YEAR, year);

                // if we don't have month, we set to January
                int month = date.getMonth();

                // The day is read only when the month is set. A day without a month is ignored,
                // and the result is 1 January.
                if (isYDateFieldSet(month)) {
                    // YDate months count from 1 but Calendar months count from 0 (JANUARY is 0).
                    // So month 3 becomes 2, which is MARCH.
                    calendar.set(Calendar.MONTH, (month + Calendar.JANUARY) - 1);

                    // if we don't have day, we set to a first day of month
                    int day = date.getDay();

                    if (isYDateFieldSet(day)) {
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                    }
                }

                return calendar.getTime();
            }
        }

        return null;
    }

    /** 
     * @return true if date field is set, i.e. its value is not 0
     **/
    private static boolean isYDateFieldSet(int value) {
        return value != 0;
    }
    
    /**
     * Retrieves journal ISSN and EISSN for an Article/Part element and extracts publication date from
     * context, its ancestors or the element itself.
     * If journal ISSN/EISSN cannot be found null is returned.
     * If publication date wasn't found, a LicenseEntry holding ISSN/EISSN and null-date is returned.
     * 
     * @param payload Article/Part element
     * @param context
     * @return LicenseEntry for Article/Part element or null if no valid data for licensing can be found 
     * @throws ParseException 
     * @throws YaddaException 
     * @throws CatalogException 
     */
    protected LicenseEntry processNumberChildElement(EnrichedPayload<YElement> payload, ProcessContext context) throws CatalogException, YaddaException, ParseException {
        String journalExtId = getAncestorExtId(payload, YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL, "bwmeta1.hierarchy-class.hierarchy_Journal");

        if (journalExtId != null) {
            // journal
            // check if journal ISSN/EISSN is cached in context:
            YElsevierISSNContextEntry storedISSNEntry = getElsevierContextEntry(journalExtId, context);
            String[] journalISSNs = null;

            if (storedISSNEntry != null) {
                journalISSNs = new String[] { storedISSNEntry.getIssn(), storedISSNEntry.getEissn() };
            }

            if (journalISSNs == null) {
                log.debug("journal ISSN/EISSN not found in cache, inspecting ancestors. Currently processed element: " + payload.getId() + ", journal extid: " + journalExtId);
                // ... fallback 1 - find journal in ancestors and cache it in context
                journalISSNs = getISSNFromAncestors(payload.getAncestors());

                if (journalISSNs == null) {
                    log.debug("journal ISSN not found within ancestors, checking directly in Catalog!");
                    // ... fallback 2 - get journal from catalog and cache it in context
                    YElement journalElement = getElement(journalExtId);

                    // we didn't find journal element, leave
                    if (journalElement == null) {
                        return null;
                    }

                    journalISSNs = processJournalElement(journalElement, context);
                } else {
                    // we found ISSN/EISSN within ancestor - we store it in context
                    putElsevierContextEntry(journalExtId,
                            new YElsevierISSNContextEntry(journalISSNs[0], journalISSNs[1]), context);
                }
            }

            if (journalISSNs != null) {
                // number
                String numberExtId = getAncestorExtId(payload, YaddaIdConstants.ID_LEVEL_JOURNAL_NUMBER, "bwmeta1.hierarchy-class.hierarchy_Journal");

                // Articles with no Number ancestor skip the cached-date lookup and go straight to
                // the ancestors.
                if (numberExtId != null) {
                    // try to fetch from contextual data and retrieve already stored date for Number element
                    YElsevierISSNContextEntry issnEntry = getElsevierContextEntry(journalExtId, context);

                    // The entry is read again because one of the fallbacks above may have just
                    // created it.
                    Date storedDate = (issnEntry != null) ? issnEntry.getDateForExtId(numberExtId) : null;

                    if (storedDate != null) {
                        // we've found already retrieved date from context
                        return new LicenseEntry(journalISSNs[0], journalISSNs[1], storedDate);
                    }
                }

                // we check ancestors for date info
                Date storedDate = getPublicationDateFromAncestors(payload.getAncestors());

                if (storedDate != null) {
                    return new LicenseEntry(journalISSNs[0],
                            journalISSNs[1], storedDate);
                }

                // we eventually attempt to check directly in element for date
                YDate yDate = pickDate(payload.getObject());

                if (yDate != null) {
                    return new LicenseEntry(journalISSNs[0],
                            journalISSNs[1], getDateFor(yDate));
                }

                // no date found in context, ancestors nor element - return journal ISSN/EISSN with null date
                log.debug("couldn't find proper licensing date for element " + payload.getId());
                return new LicenseEntry(journalISSNs[0], journalISSNs[1], null);
            } else {
                log.warn("couldn't find Journal ISSN for element: "
                        + payload.getId());
                return null;
            }
        } else {
            log.warn("couldn't find Journal level among ancestors of element: "
                    + payload.getId());
            return null;
        }
    }
    
    /**
     * Affirms access to parts/articles based on title group license.
     * @param licenseEntry associated with currently processed element
     * @return set of titlegroup licenses based on its ISSN/EISSN and publication date
     */
    protected Set<String> getTitlegroupLicenses(LicenseEntry licenseEntry) {
        Set<String> result = new HashSet<String>();

        // A missing entry gives an empty mutable set, never null.
        if (licenseEntry == null) {
            return result;
        }

        // we cannonize (uppercase and remove '-' and trim whitespaces) ISSN to match it against title group data
        String cannonizedISSN = null;

        if (licenseEntry.issn != null) {
            cannonizedISSN = licenseEntry.issn.toUpperCase();
            // Canonical form is uppercase with every '-' removed and outer whitespace trimmed. For
            // example, " 0028-083x " becomes "0028083X". Whitespace inside the string is kept.
            cannonizedISSN = cannonizedISSN.replace("-", "");
            cannonizedISSN = cannonizedISSN.trim();
        }

        // and do the same for EISSN number
        String cannonizedEISSN = null;

        if (licenseEntry.eissn != null) {
            cannonizedEISSN = licenseEntry.eissn.toUpperCase();
            cannonizedEISSN = cannonizedEISSN.replace("-", "");
            cannonizedEISSN = cannonizedEISSN.trim();
        }

        ElsevierTitleGroupParser.JournalEntry jEntry;

        // ISSN and EISSN are matched independently. If both hit the same titlegroup, the set keeps
        // a single license string for it.
        for (Map.Entry<String, ElsevierTitleGroupParser.TitleGroupEntry> tgEntry : titleGroupData.entrySet()) {
            if ((tgEntry.getValue() != null)) {
                if (cannonizedISSN != null) {
                    jEntry = tgEntry.getValue().getJournal(cannonizedISSN);

                    if (jEntry != null) {
                        // if we have defined one-year-hold on period for titlegroup and current element's publication date exceeds this period - get completely public license
                        if(oneYearHoldOnTitlegroups.contains(tgEntry.getKey()) && licenseEntry.publDate != null) {
                            // The hold-on ends one calendar year after the publication instant.
                            // For example, 2010-03-15 becomes 2011-03-15, and the public license
                            // applies once the current time is past that point. Joda clamps 29
                            // February, so 2012-02-29 plus one year is 2013-02-28.
                            DateTime publPlusOneYearDate = new DateTime(licenseEntry.publDate.getTime());
                            publPlusOneYearDate = publPlusOneYearDate.plusYears(1);
                            
                            if(publPlusOneYearDate.isBeforeNow()) {
                                log.info("one-year-hold-on defined for titlegroup " + tgEntry.getKey() + " has passed for journal: " + cannonizedISSN + " and its publication date: " + licenseEntry.publDate +". Setting public license.");
                                // Returns at once with only the public license. Any titlegroup
                                // licenses already added to result, and any titlegroups not yet
                                // visited, are dropped. The returned set is immutable, unlike the
                                // HashSet built below.
                                return Collections.singleton("aas.security.license.public");
                            }
                        }
                        
                        // refer only titlegroups containing publication record
                        if (jEntry.isDateInRange(licenseEntry.publDate)) {
                            result.add("aas.security.license.elsevier:titlegroup:" + tgEntry.getKey());
                        }
                    }
                }

                if (cannonizedEISSN != null) {
                    jEntry = tgEntry.getValue().getJournal(cannonizedEISSN);

                    if (jEntry != null) {
                        // if we have defined one-year-hold on period for titlegroup and current element's publication date exceeds this period - assign public license
                        if(oneYearHoldOnTitlegroups.contains(tgEntry.getKey()) && licenseEntry.publDate != null) {
                            DateTime publPlusOneYearDate = new DateTime(licenseEntry.publDate.getTime());
                            publPlusOneYearDate = publPlusOneYearDate.plusYears(1);
                            
                            if(publPlusOneYearDate.isBeforeNow()) {
                                log.info("one-year-hold-on has passed for journal: " + cannonizedEISSN + " and its publication date: " + licenseEntry.publDate +". Setting public license.");
                                return Collections.singleton("aas.security.license.public");
                            }
                        }
                        
                        // refer only titlegroups containing publication record
                        if (jEntry.isDateInRange(licenseEntry.publDate)) {
                            result.add("aas.security.license.elsevier:titlegroup:" + tgEntry.getKey());
                        }
                    }
                }
            }
        }

        // An empty result means the caller adds no titlegroup license for this element.
        if (result.isEmpty()) {
            log.warn("There is no entry for ISSN " + cannonizedISSN
                    + "or EISSN " + cannonizedEISSN + " and publication date "
                    + licenseEntry.publDate + " within tiltegroups");
        }

        return result;
    }

    /**
     * @param payload
     * @return true if currently processed payload belongs to one of supported collections defined in supportedCollectionNames
     */
    protected boolean isSupportedCollection(EnrichedPayload<YElement> payload) {
        // With no configured names, every collection is accepted. An empty list rejects every
        // payload.
        if (this.supportedCollectionNames == null) {
            return true;
        }

        // A payload without collections can never match a configured name.
        if (payload.getCollections() == null) {
            return false;
        }

        for (String supportedCollectionName : this.supportedCollectionNames) {
            if (payload.getCollections().contains(supportedCollectionName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns ElsevierISSNContextEntry associated with a given journalExtId from processing context.
     * @param journalExtId
     * @param context
     * @return ElsevierISSNContextEntry or null if context holds no mapping for journalExtId
     */
    protected YElsevierISSNContextEntry getElsevierContextEntry(String journalExtId, ProcessContext context) {
        // One map per ProcessContext, keyed by journal extId, is shared by all elements processed
        // with that context. It is created lazily by putElsevierContextEntry.
        if (context.containsAuxParam(ELSEVIER_ISSN_MAPPINGS_CONTEXT_KEY)) {
            return ((Map<String, YElsevierISSNContextEntry>) context.getAuxParam(ELSEVIER_ISSN_MAPPINGS_CONTEXT_KEY)).get(journalExtId);
        }

        return null;
    }

    /**
     * Puts a mapping for journal ISSN number in context and journal extId.
     * @param journalExtId
     * @param entry
     * @param context
     */
    protected void putElsevierContextEntry(String journalExtId, YElsevierISSNContextEntry entry, ProcessContext context) {
        log.debug("[cache] storing issn: " + entry.getIssn() + ", eissn: " + entry.getEissn() + " for journalExtId: " + journalExtId);
        
        // The map is created on first use. Later puts overwrite the entry for the same
        // journalExtId, which also discards any Number dates stored in the old entry.
        if (!context.containsAuxParam(ELSEVIER_ISSN_MAPPINGS_CONTEXT_KEY)) {
            context.storeAuxParam(ELSEVIER_ISSN_MAPPINGS_CONTEXT_KEY, new HashMap<String, YElsevierISSNContextEntry>());
        }

        ((Map<String, YElsevierISSNContextEntry>) context.getAuxParam(ELSEVIER_ISSN_MAPPINGS_CONTEXT_KEY)).put(journalExtId, entry);
    }

    /**
     * Extends already stored ISSN infor for journal with publication date for it's Number child.
     * 
     * @param journalExtId refers to a cached journal
     * @param numberExtId current processed Number element's id
     * @param date extracted date
     * @param context Processing context
     */
    protected void putDateInElsevierContextEntry(String journalExtId, String numberExtId, Date date, ProcessContext context) {
        log.debug("[cache] storing date: " + date + " for numberExtId: " + numberExtId + " for journalExtId: " + journalExtId);

        // A date is kept only when its journal is already cached. Otherwise it is logged and
        // dropped.
        if (context.containsAuxParam(ELSEVIER_ISSN_MAPPINGS_CONTEXT_KEY) && ((Map<String, YElsevierISSNContextEntry>) context.getAuxParam(ELSEVIER_ISSN_MAPPINGS_CONTEXT_KEY)).containsKey(journalExtId)) {
            ((Map<String, YElsevierISSNContextEntry>) context.getAuxParam(ELSEVIER_ISSN_MAPPINGS_CONTEXT_KEY)).get(journalExtId).putDateForExtId(numberExtId, date);
        } else {
            log.error("couldn't store publication data for non cached journal " + journalExtId);
        }
    }

    /**
     * Iterates over ancestors and returns extId of ancestor belonging to hierarchy and level respectively.
     * Returns first ancestor matching the criteria.
     * 
     * @param payload
     * @param levelExtId level extId ancestor of which should be searched
     * @param hierarchyExtId hierarchy containing ancestor to be found
     * @return extId of ancestor matching given criteria or null if no such ancestor can be found
     * @throws YaddaException 
     */
    protected String getAncestorExtId(EnrichedPayload<YElement> payload, String levelExtId, String hierarchyExtId) throws YaddaException {
        // Used only in log messages. It stays empty when the payload has no element.
        String extId = "";
        
        if(payload.getObject()!=null) {
            extId = payload.getObject().getId();
        }
        
        if (payload != null && payload.getAncestors() != null) {
            List<Ancestor> ancestors = payload.getAncestors().getAncestorsOfHierarchy(hierarchyExtId);

            if (ancestors != null && ancestors.size() > 0) {
                for (Ancestor currentAncestor : ancestors) {
                    // Returns the first matching ancestor in list order. Further matches are
                    // ignored.
                    if (currentAncestor.getLevelExtid().equals(levelExtId)) {
                        return currentAncestor.getExtid();
                    }
                }
                log.warn("no parent relation defined in " + extId + " for hierarchy "
                        + hierarchyExtId + " and level " + levelExtId);
            } else {
                log.warn("no parent relations defined in " + extId + " for hierarchy " + hierarchyExtId );
            }
        } else {
            log.warn("no parent relations defined in " + extId);
        }

        return null;
    }

    /**
     * Retrieves ISSN and EISSN entries from journal ancestors within ancestors structure.
     * If no such journal can be found in ancestors, or journal info holds neither ISSN nor EISSN info, null is returned.
     * @param ancestors object holding map of ancestors
     * @return array holding [ISSN, EISSN]
     */
    protected String[] getISSNFromAncestors(Ancestors ancestors) {
        if (ancestors != null) {
            List<Ancestor> ancestorList = ancestors
                    .getAncestorsOfHierarchy("bwmeta1.hierarchy-class.hierarchy_Journal");

            if (ancestorList != null && ancestorList.size() > 0) {
                // iterate over all ancestors and find one with a proper level
                for (Ancestor currentAncestor : ancestorList) {
                    // Only the first Journal-level ancestor is examined. If it lacks both
                    // identifiers, null is returned without checking further ancestors.
                    if (currentAncestor.getLevelExtid().equals(YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL)) {
                        // we check for eventual null values
                        if (!currentAncestor.getAdditionalIdentifiers().containsKey(
                                "bwmeta1.id-class.ISSN")
                                && !currentAncestor.getAdditionalIdentifiers().containsKey(
                                        "bwmeta1.id-class.EISSN")) {
                            log.warn("neither ISSN nor EISSN defined within ancestor at journal level: "
                                    + currentAncestor.getExtid());
                            return null;
                        } else {
                            // One of the two values may be null when the ancestor holds only ISSN
                            // or only EISSN.
                            return new String[] {
                                    currentAncestor.getAdditionalIdentifiers().get(
                                            "bwmeta1.id-class.ISSN"),
                                    currentAncestor.getAdditionalIdentifiers().get(
                                            "bwmeta1.id-class.EISSN") };
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Retrieves publication date from ancestors of the journal hierarchy.
     * If no ancestor holds a publication date, null is returned.
     * @param ancestors object holding map of ancestors
     * @return parsed Date instance extracted from Ancestors object
     */
    protected Date getPublicationDateFromAncestors(Ancestors ancestors) throws ParseException {
        if (ancestors != null) {
            List<Ancestor> ancestorList = ancestors
                    .getAncestorsOfHierarchy("bwmeta1.hierarchy-class.hierarchy_Journal");

            if (ancestorList != null && ancestorList.size() > 0) {
                // iterate over all ancestors and find first one with a published date
                for (Ancestor currentAncestor : ancestorList) {
                    // Returns the first ancestor in list order that has a published date, whatever
                    // its level.
                    if (currentAncestor.getPublishedDate() != null) {
                        return currentAncestor.getPublishedDate().getDate();
                    }
                }
            }
        }

        return null;
    }

    /**
     * 
     * @param extId element's id we want to retrieve from catalog
     * @return retrieved element or null if element wasn't found
     * @throws YaddaException
     * @throws CatalogException
     */
    protected YElement getElement(String extId) throws CatalogException, YaddaException {
        log.debug("retrieving element " + extId + " from catalog...");
        // currently disabled, the code returns null
        log.warn("retrieving data from catalog is currently disabled, it seems ancestors data wasn't sufficient!");
        return null;
    }
    
    /* ==================================================================================
     * setters
     * ==================================================================================
     */
    public void setTitleGroupFile(Resource titleGroupFile) {
        this.titleGroupFile = titleGroupFile;
    }

    public void setSupportedCollectionNames(List<String> supportedCollectionNames) {
        this.supportedCollectionNames = supportedCollectionNames;
    }

    public void setBwmetaSerializer(Serializer<?> bwmetaSerializer) {
        this.bwmetaSerializer = bwmetaSerializer;
    }

    public void setCatalogFacade(ICatalogFacade<String> catalogFacade) {
        this.catalogFacade = catalogFacade;
    }

    public void setOrderedDateTypes(String[] orderedDateTypes) {
        this.orderedDateTypes = orderedDateTypes;
    }
    
    public void setOneYearHoldOnTitlegroups(Set<String> oneYearHoldOnTitlegroups) {
        this.oneYearHoldOnTitlegroups = oneYearHoldOnTitlegroups;
    }

}
