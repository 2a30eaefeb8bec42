/*
 * Streams ids straight from a persistent-storage iterator instead of holding them, passing over
 * any id in the given skip set. hasNext reads ahead to the next id that is not skipped and parks
 * it in next. poll hands that id out and clears the slot. The cache is read-only: adding ids or
 * attributes, or asking for its size, throws UnsupportedOperationException.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source.cache;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.process.common.bwmeta.source.cachebuilder.Conditions;
import pl.edu.sybeto.yadda.service2.catalog.CountingIterator;

public class RuntimeIdCache implements IdCache {

    protected final Logger log = LoggerFactory.getLogger(RuntimeIdCache.class);
    
    /** Iterates over ids in persistent storage. */
    private final CountingIterator<String> rootIterator;
    /** Set of ids which will be skipped during searching. */
    private final Set<String> skippedIds;
    /** Handler for next round */
    private String next = null;
    /** For log progress only */
    private long polledCount = 0;
    
    /**
     * skippedIds is kept by reference, so later changes to that set affect which ids are still
     * returned.
     */
    public RuntimeIdCache(CountingIterator<String> rootIterator, Conditions conditions, Set<String> skippedIds) {
        super();
        this.rootIterator = rootIterator;
        this.skippedIds = skippedIds;
    }
    
    @Override
    public String poll() {
        // poll goes through hasNext, which fills next if it is empty; when the iterator is
        // exhausted this throws instead of returning null as the other caches do.
        if (!hasNext()) {
            throw new NoSuchElementException("Iteration has no more elements.");
        }
        String result = next;
        next = null;
        polledCount++;
        if (polledCount % 1000 == 0) {
            log.info("Processing... {} already sent", polledCount);
        }
        return result;
    }

    @Override
    public boolean hasNext() {
        // A buffered id from an earlier call is reported again without advancing the iterator, so
        // repeated hasNext calls do not lose ids.
        if (next != null) {
            return true;
        }
        while (rootIterator.hasNext()) {
            String newId = rootIterator.next();
            if (skippedIds.contains(newId)) {
                log.debug("Id:{} not send for processing (exists on ignored list)", newId);
                // Skipped ids are passed over until a non-skipped id or the end is reached.
            } else {
                next = newId;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean offer(String id) {
        throw new UnsupportedOperationException("Adding ids prohibited.");
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void clear() {
        // do nothing
    }

    
    @Override
    public void addAttribute(Set<String> ids, String attribute) {
        throw new UnsupportedOperationException("Adding attributes prohibited.");
    }

    @Override
    public void addAttribute(String id, String attribute) {
        throw new UnsupportedOperationException("Adding attributes prohibited.");
    }
    
    /**
     * Returns a new empty set on each call, so anything added to it is not kept.
     */
    @Override
    public Set<String> getAttributes(String id) {
        return new HashSet<String>();
    }

}
