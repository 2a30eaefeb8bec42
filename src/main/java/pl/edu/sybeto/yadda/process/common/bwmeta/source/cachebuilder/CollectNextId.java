/*
 * Filters a list of candidate ids into an IdCache and, depending on the Conditions flags, adds
 * related ids too. run() walks the list once and sends each id down one of two paths. The forced
 * path offers each id that is not skipped without reading the catalog. The normal path loads each
 * id from the catalog data source and admits it only when its deletion, timestamp, refresh and
 * preprocessing checks pass; it may then expand to descendants found through the browser facade.
 * Publisher institution ids found on either path are gathered in publishersToCache and given the
 * publisher role in one call after the loop, while workerCount is held raised for the length of
 * run.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source.cachebuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.desklight.model.Contributor;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YExportable;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.bwmeta.model.YStructure;
import pl.edu.sybeto.yadda.catalog.DataSourcesFactory;
import pl.edu.sybeto.yadda.client.browser.iterator.DescendantIdIterator;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.client.model.IContributor;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.model.ElementAncestors;
import pl.edu.sybeto.yadda.model.EnrichedObject;
import pl.edu.sybeto.yadda.model.source.YModelSource;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.AncestorCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.IdCache;
import pl.edu.sybeto.yadda.process.common.helpers.ProcessFlags;
import pl.edu.sybeto.yadda.service2.browse.BrowseException;
import pl.edu.sybeto.yadda.service2.browse.facade.IBrowserFacade;
import pl.edu.sybeto.yadda.tools.IdTypeHelper;

/**
 * Collects next id on candidates list. Id is added into cache if meets additional conditions (depending on env. properties).
 *
 */
public class CollectNextId implements Runnable {
	
    /**
     * Internal logger.
     */
    protected final Logger log = LoggerFactory.getLogger(CollectNextId.class);
    
	/**
	 * Candidate ids, examined in list order; a null list makes run log an error and offer nothing.
	 */
	final List<String> ids;
	/**
	 * Destination of every accepted id, always added through offer; publisher institution ids also
	 * receive a role attribute here.
	 */
	final IdCache cache;
	final Set<String> idsToCache = new HashSet<>();
	/**
	 * Publisher institution ids found during run, filled by
	 * addDependentPublisherContributorsToCache and passed to the cache as a single attribute call
	 * after all ids have been examined.
	 */
	final Set<String> publishersToCache = new HashSet<>();
	/**
	 * Supplies the current ancestors of an id, used both to find publisher contributors and to
	 * compare against the ancestors stored with the catalog element.
	 */
	final AncestorCache ancestorCache;
	final Conditions conditions; 
    /**
     * Checked first by both collectNextId variants, so a listed id is dropped before any catalog
     * read; descendant ids added during child traversal are not checked against it.
     */
    private final Set<String> skippedIds;
    private final DataSourcesFactory dataSourcesFactory;
    private final IBrowserFacade browserFacade;
    /**
     * Shared counter of running tasks: raised at the start of run and lowered in the finally
     * block, so it is restored even when run throws.
     */
    private final AtomicInteger workerCount;
	
	
	/**
	 * Only stores its collaborators; no lookup happens until run is called.
	 */
	public CollectNextId(List<String> ids, IdCache cache, AncestorCache ancestorCache,
			Conditions conditions, Set<String> skippedIds, 
			DataSourcesFactory dataSourcesFactory,  IBrowserFacade browserFacade, AtomicInteger workerCount) {
		this.ids = ids;
		this.cache = cache;
		this.ancestorCache = ancestorCache;
		this.conditions = conditions;
		this.skippedIds = skippedIds;
		this.dataSourcesFactory = dataSourcesFactory;
		this.browserFacade = browserFacade;
		this.workerCount = workerCount;
	}
	
	@Override
	public void run() {
	    try {
			// The increment sits inside the try, so it always has a matching decrement in the
			// finally block.
			workerCount.incrementAndGet();
			if (ids != null) {
			    // plain forced case
			    if (conditions.isForceProcessAll() && !conditions.isOnlyPreprocessed()) {
			        for (String id : ids) {
			            try {
			                // The try/catch is per id, so one failing id is logged and the rest of
			                // the list is still examined.
			                collectNextId(id, conditions.isProcessContributorInstitutions());
			            } catch (YaddaException e) {
			                log.error("Error collecting id cache. id=" + id, e);
			            }
			        }
			    }
			    // watchdog normal case
			    else {
			        // traverse all ids in given package
			        for (String id : ids) {
			            try {
			                // Any BrowseException from child traversal arrives here wrapped as
			                // YaddaException, so it is handled by the same per-id catch.
			                collectNextId(id, conditions);
			            } catch (YaddaException e) {
			                log.error("Error collecting id cache. id=" + id, e);
			            }
			        }
			    }
			    // additionally mark collected publishers with the publisher role
			    if (!publishersToCache.isEmpty()) {
			        // Placed after both loops so that publishers found for every id get the role
			        // in one call.
			        cache.addAttribute(publishersToCache, ProcessFlags.ROLE_PUBLISHER);
			    }
			    // Reports the size of the whole cache, not only the ids this run added.
			    log.info("Preparing id list... {} done",cache.size());
			} else {
			    log.error("Error collecting id cache. Null id list given.");
			}
		} finally {
			workerCount.decrementAndGet();
		}
	}


    /**
     * Forced variant: no catalog read and no deletion or timestamp test. Element ids may also
     * bring in their publisher institutions, taken from ancestorCache.
     */
    private void collectNextId(String id, boolean processContributorInstitutions) throws YaddaException {
        log.debug("Analyzing next id: {}", id);
        if (skippedIds.contains(id)) {
            log.debug("Id:{} not send for processing (exists on ignored list)");
            return;
        }
        putIdToCache(id);
        if (processContributorInstitutions && isElement(id)) {
            // also collect publisher institutions of the element
            addDependentPublisherContributorsToCache(ancestorCache.getAncestors(id));
        }
    }

    /**
     * Normal variant: the catalog is read once per id. Element ids are loaded with their stored
     * ancestors and go to collectYElementId; any other id type goes to collectYExportableId.
     */
    private void collectNextId(String id, Conditions conditions) throws YaddaException {
        log.debug("Analyzing next id: {}", id);
        if (skippedIds.contains(id)) {
            log.debug("Id:{} not send for processing (exists on ignored list)");
            return;
        }
    	YModelSource ySource = dataSourcesFactory.getYCatalogDataSource();
        if (isElement(id)) {
            EnrichedObject<ElementAncestors<YElement>> elementWithAncestors = ySource.getEnrichedElementWithAncestors(id);
            try {
                collectYElementId(id, elementWithAncestors, ancestorCache, conditions);
            } catch (BrowseException e) {
                throw new YaddaException(e);
            }
        } else {
            EnrichedObject<YExportable> enrichedExportable = ySource.getEnrichedExportable(id);
            collectYExportableId(id, enrichedExportable, conditions);
        }
    }

    /**
     * An exportable is accepted when onlyDeleted is off or the item is deleted, and its entity
     * timestamp passes. For example, with toDate 10:00, a timestamp of 10:00 passes and 10:01
     * fails; a null toDate accepts any timestamp.
     */
    private void collectYExportableId(String id, EnrichedObject<YExportable> enrichedExportable, Conditions conditions) {
        log.debug("Candidate YExportable id: {}", id);
        boolean deleted = enrichedExportable.isDeleted();
        boolean properTimestamp = false;
        if (conditions.isForceProcessAll() || conditions.isForceProcess()) {
            // by-pass timestamp checking for absolute force processing or simple forced processing
            properTimestamp = true;
        } else {
            // normal case testing of timestamp
            Date timestamp = enrichedExportable.getEntityTimestamp();
            properTimestamp = isEqualOrBefore(timestamp, conditions.getToDate());
        }
        if ((!conditions.isOnlyDeleted() || deleted) && properTimestamp ) {
            putIdToCache(id);
        } else {
            log.debug("Not added id to cache: {}. Conditions: deleted={}, properTmestamp={}, maxAllowedTime={}", new Object[]{id, deleted, properTimestamp, conditions.getToDate()});            
        }
    }

    private void collectYElementId(String id,
            EnrichedObject<ElementAncestors<YElement>> elementWithAncestors, AncestorCache ancestorCache, Conditions conditions) throws BrowseException {
        log.debug("Candidate YElement id: {}", id);
        boolean deleted = elementWithAncestors.isDeleted();
        boolean properTimestamp = false;
        boolean needsRefresh = false;
        if (conditions.isForceProcessAll() || conditions.isForceProcess()) {
            // by-pass timestamp checking for absolute force processing or simple forced processing
            properTimestamp = true;
            needsRefresh = true;
        } else {
            // normal case testing of timestamp
            Date timestamp = deleted  ? elementWithAncestors.getEntityTimestamp() : elementWithAncestors.getTimestamp();
            properTimestamp = isEqualOrBefore(timestamp, conditions.getToDate());
            ElementAncestors<YElement> object = elementWithAncestors.getObject();
            Ancestors ancestors = object != null ? object.getAncestors() : null;
            // The timestamp of the stored ancestors is used as the last-processed date; it is null
            // when nothing is stored.
            Date lastProcessedDate = ancestors != null ? ancestors.getTimestamp() : null;
            Date cutoffDate = conditions.getCutoffDate();
            // With no cutoff, a refresh is needed when the ancestors are strictly older than the
            // element: ancestors at 09:00 and element at 10:00 refresh, both at 10:00 do not. With
            // a cutoff of 12:00, ancestors at 12:00 refresh and 12:01 do not. A null date
            // refreshes in both cases.
            if (cutoffDate == null) {
                needsRefresh = isNullOrBefore(lastProcessedDate, timestamp);
            } else {
                needsRefresh = isNullOrEqualOrBefore(lastProcessedDate, cutoffDate);
            }
        }

        // False only under onlyPreprocessed when the element has no stored ancestors.
        boolean properState = true;
        if (conditions.isOnlyPreprocessed()) {
            // check if any correct ancestors can be found
            ElementAncestors<YElement> object = elementWithAncestors.getObject();
            Ancestors ancestors = object != null ? object.getAncestors() : null;
            if (ancestors == null) {
                properState = false;
            }
        }
        // All four checks must hold; when any fails, nothing is added for this id, including its
        // publishers and children.
        if ((!conditions.isOnlyDeleted() || deleted) && properTimestamp && needsRefresh && properState) {
            // add to cache element id
            putIdToCache(id);
            if (conditions.isProcessContributorInstitutions()) {
                // also collect publisher institutions of the element
                addDependentPublisherContributorsToCache(ancestorCache.getAncestors(id));
            }
            // we currently don't allow adding children when 'force process all' conditions are supplied.
            if (!conditions.isForceProcessAll()) {
                // after we ensured, that current element is significant we can add processing orders for all it's children
                if (conditions.isForceProcessChildren()) {
                    // force processing of children, but omit base-level elements (journal articles, books)
                    Boolean baseLvl = checkIfBaseLevelInYStructure(elementWithAncestors.getObject());
                    // A null baseLvl means the level could not be read from the structures, so
                    // children are still collected; only a level known to be base level blocks
                    // traversal.
                    if (baseLvl == null || !baseLvl) {
                        collectChildren(id);
                    }
                } else if (conditions.isProcessChildren()){
                    // Unlike the forced branch, children are added here only when
                    // hasSignificantChanges reports a change.
                    collectChildrenIdsIfNeeded(id, ancestorCache, elementWithAncestors, conditions.isOnlyPreprocessed());
                }
            }
        } else {
            // on the other hand - don't add anything
            log.debug("Not added id to cache: {}. Conditions: {}", id, conditions);

        }
    }

    /**
     * Walks every hierarchy and looks at the element's own entry in each. A contributor is added
     * only if its ext id is non-blank, its type is institution and its role is exactly
     * "publisher". Null ancestors add nothing.
     */
    private void addDependentPublisherContributorsToCache(Ancestors ancestors) {
        if (ancestors != null) {
            Set<String> hierarchies = ancestors.getHierarchies();
            for (String hierarchyId : hierarchies) {
                Ancestor currentInHierarchy = ancestors.getCurrentInHierarchy(hierarchyId);
                List<IContributor> contributors = currentInHierarchy.getContributors();
                for (IContributor contributor : contributors) {
                    String contributorId = contributor.getExtId();
                    // add contributor ONLY if there's a "publisher" role connected to it
                    if (contributorId != null) {
                        if (!StringUtils.isBlank(contributorId)) {
                            if (Contributor.CONTRIBUTOR_TYPE.INSTITUTION.equals(contributor.getType())) {
                                String role = contributor.getRole();
                                if ("publisher".equals(role)) {
                                    log.debug("Adding {} ({}) to processing as publisher institution.", contributorId, contributor.getText());
                                    putIdToCache(contributorId);
                                    publishersToCache.add(contributorId);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Equal or before in time.
     * If toDate is null returns TRUE.
     * @param checkDate
     * @param toDate
     * @return
     */
    private boolean isEqualOrBefore(Date checkDate, Date toDate) {
        // Inclusive bound: a null toDate passes anything, while a null checkDate fails against a
        // non-null toDate.
        return toDate == null || (checkDate != null && !checkDate.after(toDate));
    }
    
    /**
     * Equal or before in time.
     * If toDate is null returns TRUE.
     * Same, when checkDate is null
     * @param checkDate
     * @param toDate
     * @return
     */
    private boolean isNullOrEqualOrBefore(Date checkDate, Date toDate) {
        // Unlike isEqualOrBefore, a missing checkDate counts as passing.
        return checkDate == null || toDate == null || (!checkDate.after(toDate));
    }

    /**
     * Strictly before in time.
     * If toDate is null returns TRUE.
     * Same, when checkDate is null
     * @param checkDate
     * @param toDate
     * @return
     */
    private boolean isNullOrBefore(Date checkDate, Date toDate) {
        // Strict comparison, so equal dates give false unless either date is null.
        return checkDate == null || toDate == null || (checkDate.before(toDate));
    }

	/**
	 * Check and add children of given element to cache if any significant changes find.
	 * @param elementWithAncestors 
	 * @param ancestorCache 
	 * 
	 * @param id
	 * @throws BrowseException 
	 */
	private void collectChildrenIdsIfNeeded(String id, AncestorCache ancestorCache, EnrichedObject<ElementAncestors<YElement>> elementWithAncestors, boolean onlyPreprocessed) throws BrowseException {
	    log.debug("Analyzing children of id: {}", id);
	    boolean deleted = elementWithAncestors.isDeleted();
	    ElementAncestors<YElement> object = elementWithAncestors.getObject();
	    if (hasSignificantChanges(id,deleted,object,ancestorCache)) {
	        log.info("Significant changes found in element with id: {}. It's children will be processes as well.", id);
	        // Each descendant id is offered without the skippedIds or condition checks applied to
	        // the candidate list.
	        DescendantIdIterator childrenIterator = new DescendantIdIterator(browserFacade, id);
	        while (childrenIterator.hasNext()) {
	          String childId = childrenIterator.next();
	          log.debug("Found next child: {} of element with id: {}", childId, id);
	          putIdToCache(childId);
	        }
	        log.debug("Finished adding children ids of element with id: {}", id);
	    } else {
	        log.debug("No significant changes found in id: {}. Children ids skipped.", id);
	    }
    }

    /**
     * Unconditional traversal used by forceProcessChildren; no change detection is done.
     */
    private void collectChildren(String id) throws BrowseException {
        log.info("Adding children from element with id: {}..", id);
        DescendantIdIterator childrenIterator = new DescendantIdIterator(browserFacade, id);
        while (childrenIterator.hasNext()) {
          String childId = childrenIterator.next();
          log.debug("Found next child: {} of element with id: {}", childId, id);
          putIdToCache(childId);
        }
    }
    
    /**
     * Picks one hierarchy for the level check. An element in both book and journal hierarchies
     * resolves to journal; one in neither resolves to null.
     */
    private String resolveHierarchy(List<YStructure> structures){
		List<String> hierarchies = new ArrayList<>();
		String hierarchy = null;
		for (YStructure str: structures){
			hierarchies.add(str.getHierarchy());
		}
		/*
		 * some articles can have book and journal hierarchy at the same time,
		 * so the journal hierarchy is preferred over the book one.
		 */
		if (hierarchies.contains("bwmeta1.hierarchy-class.hierarchy_Journal")){
			hierarchy = "bwmeta1.hierarchy-class.hierarchy_Journal";
		}
		else if (hierarchies.contains("bwmeta1.hierarchy-class.hierarchy_Book")){
			hierarchy = "bwmeta1.hierarchy-class.hierarchy_Book";
		}
		
		return hierarchy;
		
	}

	/**
	 * Three-valued result: true or false when a level is found in the resolved hierarchy, null
	 * when the object, element, structures, matching structure, current entry or level is missing.
	 * The published element is preferred over the working copy.
	 */
	private Boolean checkIfBaseLevelInYStructure(ElementAncestors<YElement> object) {
        if (object == null) {
            return null;
        }
        YElement element = object.getElement() != null ? object.getElement(): object.getWorkingCopyElement();
        if (element != null && element.getStructures() != null) {
            List<YStructure> structures = element.getStructures();
			String hierarchy = resolveHierarchy(structures);
			YStructure struct = element.getStructure(hierarchy);
			if (struct != null)
			{
				String YlevelStr = struct.getCurrent() == null ? null : struct.getCurrent().getLevel();
				if (YlevelStr != null) {
					if (isBaseLevel(YlevelStr)) {
						return true;
					}
					else{
						return false;
					}
				}
			}
        }
	    return null;
    }

    /**
     * Checks run in a fixed order, and the first decisive one returns. A deleted element always
     * counts as changed. A null object never does. A base level read from the structures means no
     * change; a non-base level skips the ancestor-based level test below.
     */
    private boolean hasSignificantChanges(String id, boolean isDeleted,
            ElementAncestors<YElement> object, AncestorCache ancestorCache) {
        if (isDeleted) {
            // deleted case- we don't care about children as - they'll be directly removed as well. simple case.
            return true; 
        }
        if (object == null) {
            log.warn("Object in catalog with id={} is NULL but not marked as deleted. Children won't be processed.", id);
            return false;
        }
	    boolean checkedIfBaseLevel=false;
	    Boolean baseLvl = checkIfBaseLevelInYStructure(object);
	    if(baseLvl != null){
	    	if (baseLvl){
	    		return false;
	    	}
	    	else{
	    		checkedIfBaseLevel=true;
	    	}
	    	    
	    }
        Ancestors oldAncestors = object.getAncestors();
        Ancestors currentAncestors = ancestorCache.getAncestors(id);
        // The ancestor-based level test applies only when the structures gave no answer. A base
        // level in either the current or the old ancestors stops descent.
        if (checkedIfBaseLevel==false && (isBaseLevelInAncestors(currentAncestors) || isBaseLevelInAncestors(oldAncestors))) { // this is the 'level' that we should not descend into
            return false;
        }
        // if only one of ancestors is null it's impossible to compare dependent entities, so any change in relations is assumed.
        if (currentAncestors == null && oldAncestors == null) {
            return false;
        } else if (currentAncestors == null || oldAncestors == null) {
            return true; 
        } else {
            // Any difference in the hierarchy sets counts as a change. For example, old {A,B}
            // against current {A,C}: both have size two, but B is missing from current, so the
            // result is true.
            Set<String> currentHierarchies = currentAncestors.getHierarchies();
            Set<String> oldHierarchies = oldAncestors.getHierarchies();
            if (currentHierarchies.size() != oldHierarchies.size()) {
                return true;
            } else {
                for (String hierarchyId : oldHierarchies) {
                    if (!currentHierarchies.contains(hierarchyId)) {
                        return true;
                    }
                    Ancestor parentInCurrent = currentAncestors.getParentInHierarchy(hierarchyId);
                    Ancestor parentInOld = oldAncestors.getParentInHierarchy(hierarchyId);
                    if (parentInCurrent != null || parentInOld != null) {
                        if (parentInCurrent == null || parentInOld == null) {
                            return true;
                        } else {
                            // defaultString makes a null ext id equal to an empty one, so only a
                            // real difference in parent ids counts.
                            String parentCurrentExtId = StringUtils.defaultString(parentInCurrent.getExtid());
                            String parentOldExtId = StringUtils.defaultString(parentInOld.getExtid());
                            if (!parentCurrentExtId.equals(parentOldExtId)) {
                                return true;
                            }
                        }
                    }
                    // compare the most significant name
                    Ancestor elementInCurrent = currentAncestors.getCurrentInHierarchy(hierarchyId);
                    Ancestor elementInOld = oldAncestors.getCurrentInHierarchy(hierarchyId);
                    if (!StringUtils.equals(elementInCurrent.getDefaultName(), elementInOld.getDefaultName())) {
                        return true;
                    } else {
                        // compare additional names as well
                        List<YName> currentNames = elementInCurrent.getAdditionalNames();
                        List<YName> oldNames = elementInOld.getAdditionalNames();
                        // Additional names are compared by count and then by text, position by
                        // position, so [X,Y] against [Y,X] counts as a change.
                        if (currentNames.size() != oldNames.size()) {
                            return true;
                        } else {
                            for (int i = 0; i < currentNames.size(); i++) {
                                if (!areEqual(currentNames.get(i), oldNames.get(i))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
	
	/**
	 * Only the journal article and book levels count as base; null or any other level returns
	 * false.
	 */
	private boolean isBaseLevel(String levelId) {
        return "bwmeta1.level.hierarchy_Journal_Article".equals(levelId) || "bwmeta1.level.hierarchy_Book_Book".equals(levelId);
    }
	
    /**
     * True when the element's own entry in any hierarchy is at a base level.
     */
    private boolean isBaseLevelInAncestors(Ancestors ancestors) {
	    // if current level is a base level (journal article or book) then we should not get into any children
        if (ancestors != null) {
            Set<String> hierarchies = ancestors.getHierarchies();
            for (String h : hierarchies) {
                Ancestor current = ancestors.getCurrentInHierarchy(h);
                if (current != null) {
                    String levelExtid = current.getLevelExtid();
                    if (isBaseLevel(levelExtid)) {
                        return true; 
                    }
                }
            }
        }
        return false;
    }
	
	/**
	 * The single path by which ids reach the cache; the boolean returned by offer is not checked.
	 */
	private void putIdToCache(String id) {
	    // null ids are skipped
	    if (id != null) {
	        cache.offer(id);
	    }
	}
		
	/**
	 * The id type comes from IdTypeHelper; only the type "element" goes down the element path.
	 */
	private boolean isElement(String id) {
	    return "element".equals(IdTypeHelper.getYaddaIdType(id));
	}
	
    /**
     * Both null counts as equal, one null as different; otherwise only the text of the two names
     * is compared.
     */
    private boolean areEqual(YName name1, YName name2) {
        if (name1 == null && name2 == null) {
            return true;
        } else if (name1 != null && name2 != null) {
            return name1.getText().equals(name2.getText());
        } else {
            return false;
        }
    }
 
}
