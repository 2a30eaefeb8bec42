/*
 * Queues ids to process in a FIFO in-memory list of up to one million entries, and spills further
 * ids into an IdDao-backed store once that list is full. While the memory queue sits at its limit,
 * the store is drained first, and only afterwards does the memory queue serve ids. Per-id
 * attribute sets are kept in a separate map that clear leaves untouched.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.process.common.cache.dao.IdDao;

public class SimpleIdCache implements IdCache {

    protected final Logger log = LoggerFactory.getLogger(SimpleIdCache.class);
    
    /**
     * The memory queue counts as full only at exactly this size, and the spill store is consulted
     * only in that state.
     */
    private static final int IN_MEMORY_LIMIT = 1000000;
    
    private final Queue<String> fastCache = new LinkedList<String>();
    
    private final IdDao slowCache;
    
    private final Map<String, Set<String>> attributes = new HashMap<String, Set<String>>();
    
    // for progress info
    private static final int LOG_INTERVAL = 2000;
    private int logTrigger = LOG_INTERVAL;
    
    
    public SimpleIdCache(IdDao idDao) {
        slowCache = idDao;
    }
    
    
    @Override
    public String poll() {
        String id;
        // Example: with the queue holding 1,000,000 ids and 5 ids in the store, the next 5 polls
        // come from the store, and after that polls take the head of the queue.
        if (!isSlowCacheEmpty()) {
            id = slowCache.poll();
        } else {
            id = fastCache.poll();
        }
        logTrigger--;
        if (logTrigger < 1) {
            logTrigger = LOG_INTERVAL;
            log.info("Processing... {} left", size());
        }
        return id;
    }

    @Override
    public synchronized boolean offer(String id) {
        log.debug("Caching id:{}" , id);
        // Below the limit an id is queued without a duplicate check; once the queue is full, the
        // id is checked against both queue and store, and a repeat returns false.
        if (!isFastCacheFull()) {
            return fastCache.offer(id); 
        } else if (!contains(id)){
            return slowCache.add(id);
        }
        return false;
    }

    @Override
    public int size() {
        // While the queue is below the limit, the store is not counted.
        if (isFastCacheFull()) {
            return fastCache.size() + slowCache.size();
        } else {
            return fastCache.size();
        }
    }

    @Override
    public boolean hasNext() {
        return !fastCache.isEmpty();
    }

    
    @Override
    public void clear() {
        fastCache.clear();
        slowCache.clear();
    }
    
    
    private boolean contains(String id) {
        if (isFastCacheFull()) {
            return fastCache.contains(id) || slowCache.contains(id);
        } else {
            return fastCache.contains(id);
        }
    }

    private boolean isFastCacheFull() {
        return fastCache.size() == IN_MEMORY_LIMIT;
    }
    
    private boolean isSlowCacheEmpty() {
        return !isFastCacheFull() || slowCache.size() == 0;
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
