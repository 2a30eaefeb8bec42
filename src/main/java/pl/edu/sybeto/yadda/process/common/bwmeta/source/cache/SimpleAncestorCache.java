/*
 * Builds the ancestor chains of an element in every supported hierarchy, reading elements through
 * the adapter and caching parent results. For each supported structure, the list starts with the
 * element's own ancestor entry and continues with its parent's list for the same hierarchy, found
 * by recursing up the parent links. Parents resolved during that recursion are stored in the cache
 * wrapper, while the element requested through the public getAncestors is not. Ids that are not of
 * element type, or that the adapter cannot read as a YElement, give null.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source.cache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YAncestor;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YStructure;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.client.model.factory.AncestorFactory;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters.Adapter;
import pl.edu.sybeto.yadda.process.common.cache.dao.ehcache.CacheWrapper;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.tools.IdTypeHelper;

public class SimpleAncestorCache implements AncestorCache {

    protected final Logger log = LoggerFactory.getLogger(SimpleAncestorCache.class);
    

    private final Adapter adapter;
    
    private final CacheWrapper<String, Ancestors> cacheWrapper;
    
    private final AncestorFactory<YElement> ancestorFactory;
    
    /**
     * Hierarchy ids outside this set are left out of the built Ancestors entirely.
     */
    private final Set<String> supportedHierarchies;



    public SimpleAncestorCache(Adapter adapter, CacheWrapper<String, Ancestors> cacheWrapper, 
            AncestorFactory<YElement> ancestorFactory, Set<String> supportedHierarchies) {
        super();
        this.adapter = adapter;
        this.ancestorFactory = ancestorFactory;
        this.supportedHierarchies = supportedHierarchies;
        this.cacheWrapper = cacheWrapper;
    }


    @Override
    public Ancestors getAncestors(String id) {
        return getAncestors(id, false);
    }
    
    /**
     * storeInCache is false for the outside request and true for parents reached during recursion.
     * A cache hit is returned at once whatever the flag, so a cached parent's list is reused as
     * stored.
     */
    private Ancestors getAncestors(String id, boolean storeInCache) {
        
        logRequestedId(id);
        
        Ancestors cached = cacheWrapper.get(id);
        if (cached != null) {
            return cached;
        }
        
        if (isElement(id)) {
            EnrichedPayload<?> enrichedElement = adapter.read(id);
            // A null payload from the adapter, or a payload without an object, leads to a null
            // result.
            Object object = enrichedElement != null ? enrichedElement.getObject() : null;
            if (object == null) {
                log.debug("No object found in catalog with id: {}. No Ancestors created.", id);
                return null;
            } else {
                if (object instanceof YElement) {
                    // The payload's element timestamp becomes the timestamp of the element's own
                    // Ancestor entry.
                    Ancestors result = createAncestors((YElement) object, enrichedElement.getElementTimestamp());
                    if (storeInCache) {
                        cacheWrapper.put(id, result);
                    }
                    return result;
                } else {
                    log.warn("Given id: {} looks like YElement, but its object is not: {}", id, object);
                    return null;
                }
            }
            
        } else {
            log.debug("Given id: {} does not match YElement pattern. Returning no ancestors.", id);
            return null;
        }
    }


    private Ancestors createAncestors(YElement yElement, Date timestamp) {
        String id = yElement.getId();
        log.debug("Creating new Ancestors for element id: {}", id);
        Ancestors ancestors = new Ancestors();
        // Example: in supported hierarchy h, with C under B under A, the list for C is [C, B, A]:
        // C's entry first, then B's list [B, A].
        for (YStructure yStructure : yElement.getStructures()) {
            String hierarchyId = yStructure.getHierarchy();
            // take care, only supported hierarchies should be used
            if (supportedHierarchies.contains(hierarchyId)) {
                List<Ancestor> ancestorsOfHierarchy = new ArrayList<Ancestor>();

                // get root
                String level = yStructure.getCurrent().getLevel();
                
                // get parent (optional)
                String parentId = getParentIdInHierarchy(hierarchyId, yElement);
                
                log.debug("Creating Root Ancestor for element: id={}, hierarchyId={}, level={}, parentId={}.", 
                        new Object[] {id, hierarchyId, level, parentId});
                Ancestor rootAncestor = ancestorFactory.createAncestor(yElement, timestamp, level);
                ancestorsOfHierarchy.add(rootAncestor);
                
                // get parent ancestors (recursively)
                if (parentId != null) {
                    // Recursion depth follows the length of the parent chain; each level reads its
                    // parent through the adapter once unless that parent is already cached.
                    addParentAncestors(ancestorsOfHierarchy, id, parentId, hierarchyId);
                }
                
                ancestors.setAncestorsOfHierarchy(hierarchyId, ancestorsOfHierarchy);
            }
        }
        log.debug("Ancestors created for element id: {}", id);
        return ancestors;
    }


    private void addParentAncestors(List<Ancestor> ancestorsOfHierarchy, String id, String parentId, String hierarchyId) {
        log.debug("Adding parent (for element:{}) Ancestor with id:{}.", id, parentId);
        
        // Storing here lets siblings under the same parent reuse its chain without another adapter
        // read.
        Ancestors parentAncestors = getAncestors(parentId, true);
        if (parentAncestors != null) {
            log.debug("Got Ancestors for parentId: {}", parentId);
            // The parent's Ancestors covers all its supported hierarchies, but only the hierarchy
            // being built is copied; if the parent lacks it, the list keeps only the element's own
            // entry.
            List<Ancestor> ancestorsOfHierarchyFromCache = parentAncestors.getAncestorsOfHierarchy(hierarchyId);
            if (ancestorsOfHierarchyFromCache != null) {
                log.debug("Found parent's (id= {}) ancestors of hierarchy {}. Adding to current element (id= {}) Ancestors.",
                        new Object[] {parentId, hierarchyId, id});
                ancestorsOfHierarchy.addAll(ancestorsOfHierarchyFromCache);
            } else {
                log.debug("No parent's (id= {}) ancestors of hierarchy {}. No changes for current element (id= {}) Ancestors.",
                        new Object[] {parentId, hierarchyId, id});
            }
        } else {
            log.debug("No Ancestors for parentId={} of element id={}", parentId, id);
        }
        
    }


    /**
     * An ancestor with a null or empty identity counts as no parent, which ends the chain at this
     * element.
     */
    private String getParentIdInHierarchy(String hierarchyId, YElement yElement) {
        YAncestor yAncestor = yElement.getStructure(hierarchyId).getParent();
        if (yAncestor != null) {
            String id = yAncestor.getIdentity();
            if (id != null && !id.isEmpty()) {
                return id;
            }
        }
        return null;
    }


    private boolean isElement(String id) {
        return "element".equals(IdTypeHelper.getYaddaIdType(id));
    }


    private void logRequestedId(String id) {
        if (id != null) {
            log.debug("Request for Ancestors of element with id: {}", id);
        } else {
            log.debug("Request for Ancestors of NULL element. Return nothing.");
        }
    }


    /**
     * Empties the whole cache wrapper, including parent entries stored during earlier requests.
     */
    @Override
    public void clear() {
        cacheWrapper.removeAll();
    }
    
}
