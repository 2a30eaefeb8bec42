/*
 * Holds ids to process in an in-memory HashSet, so offer drops duplicates and poll hands ids out
 * in no defined order, removing each one. A per-id attribute map is kept apart from the id set,
 * and neither poll nor clear touches it. One countdown shared by poll and offer logs progress
 * every 2000 combined calls.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastIdCache implements IdCache {

    protected final Logger log = LoggerFactory.getLogger(FastIdCache.class);
    
    
    private final Set<String> fastCache = new HashSet<String>();
    
    private final Map<String, Set<String>> attributes = new HashMap<String, Set<String>>();
    
    // for progress info
    private static final int LOG_INTERVAL = 2000;
    /**
     * Starts one above the interval, so the first log comes after 2001 calls and later ones every
     * 2000.
     */
    private int logTrigger = LOG_INTERVAL + 1;
    
    
    @Override
    public String poll() {
        logTrigger--;
        if (logTrigger == 0) {
            logTrigger = LOG_INTERVAL;
            log.info("Processing... {} left", size());
        }
        // Takes whichever element the set's iterator yields first and removes it; null means the
        // set is empty.
        Iterator<String> iterator = fastCache.iterator();
        if (iterator.hasNext()) {
            String next = iterator.next();
            fastCache.remove(next);
            return next;
        } else {
            return null;
        }
    }

    @Override
    public synchronized boolean offer(String id) {
        logTrigger--;
        if (logTrigger == 0) {
            logTrigger = LOG_INTERVAL;
            log.info("Preparing id list... {} done", size());
        }
        return fastCache.add(id);
    }

    @Override
    public int size() {
        return fastCache.size();
    }

    @Override
    public boolean hasNext() {
        return !fastCache.isEmpty();
    }

    
    @Override
    public void clear() {
        fastCache.clear();
    }
    
    
    @Override
    public void addAttribute(Set<String> ids, String attribute) {
        for (String id : ids) {
            addAttribute(id, attribute);
        }
    }

    @Override
    public void addAttribute(String id, String attribute) {
        if (attribute==null) {
            return;
        }
        getAttributes(id).add(attribute);
    }
    
    /**
     * A missing entry is created and stored, so callers can add to the returned set and the change
     * is kept.
     */
    @Override
    public Set<String> getAttributes(String id) {
        Set<String> idAttributes = attributes.get(id);
        if (idAttributes == null) {
            idAttributes = new HashSet<String>();
            attributes.put(id, idAttributes);
        }
        return idAttributes;
    }

}
