package pl.edu.sybeto.yadda.process.common.bwmeta.source.cache;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import pl.edu.sybeto.yadda.catalog.DataSourcesFactory;
import pl.edu.sybeto.yadda.client.model.UpdateRequest;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cachebuilder.CollectNextId;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cachebuilder.Conditions;
import pl.edu.sybeto.yadda.service2.browse.facade.IBrowserFacade;

/**
 * Lazy loader of id cache - id's will be loader only when 1st element will be read.
 * 
 *
 */
public class LazyIdCache implements IdCache {
	
	/**
	 * All IdCache calls delegate to this cache. It is filled only once, on the first hasNext call.
	 */
	final IdCache innerCache = new FastIdCache();
    private final List<UpdateRequest> dataToProcess;
    private final Conditions conditions;
    private final AncestorCache ancestorCache;
    private final Set<String> skippedIds;
    private final DataSourcesFactory dataSourcesFactory;
    private final IBrowserFacade browserFacade;

    private boolean initialized = false;
	
    /**
     * 
     * @param dataToProcess
     * 			Candidate ids. It won't be read until first element is taken.
     * @param conditions
     * 			Conditions based on which ids will be compared and filtered into {@link #innerCache}.
     * @param ancestorCache
     * 			Cache with ancestors stored.
     * @param skippedIds
     * 			Ids that will be skipped in result set.
     * @param dataSourcesFactory
     * 			Data factory out of which candidate ids will be read out.
     * @param browserFacade
     */
    public LazyIdCache(List<UpdateRequest> dataToProcess, Conditions conditions,
            AncestorCache ancestorCache, Set<String> skippedIds, DataSourcesFactory dataSourcesFactory,
            IBrowserFacade browserFacade) {
        this.dataToProcess = dataToProcess; 
        this.conditions = conditions;
        this.ancestorCache = ancestorCache;
        this.skippedIds = skippedIds;
        this.dataSourcesFactory = dataSourcesFactory;
        this.browserFacade = browserFacade;
    }
	
	@Override
	public int size() {
		return this.innerCache.size();
	}

	@Override
	public String poll() {
		return this.innerCache.poll();
	}

	@Override
	public boolean offer(String innerId) {
		return this.innerCache.offer(innerId);
	}

	@Override
	public boolean hasNext() {
        // Only hasNext triggers loading. size, poll and the other calls made before the first
        // hasNext see an empty cache.
        waitForData();
        return this.innerCache.hasNext();
	}

	@Override
	public Set<String> getAttributes(String id) {
		return this.innerCache.getAttributes(id);
	}

	@Override
	public void clear() {
		this.innerCache.clear();
	}

	@Override
	public void addAttribute(Set<String> ids, String attribute) {
		this.innerCache.addAttribute(ids,attribute);
	}

	@Override
	public void addAttribute(String id, String attribute) {
		this.innerCache.addAttribute(id,attribute);
	}
	
    /**
     * Synchronized on this, so concurrent first callers load only once. initialized is set only
     * after run returns, so an unchecked exception from the task leaves it false and the next
     * hasNext tries again.
     */
    private synchronized void waitForData() {
        if (!initialized) {
            List<String> ids = new LinkedList<String>();
            // The list is copied while its monitor is held, so the loop reads it consistently
            // against other code holding the same lock. Requests with a null id are dropped.
            if (dataToProcess != null) synchronized (dataToProcess) {
                if (!dataToProcess.isEmpty()) {
                    for (UpdateRequest ur : dataToProcess) {
                        String id = ur.getId();
                        if (id != null) {
                            ids.add(id);
                        }
                    }
                }
            }
            int size = ids.size();
            // An empty list, or one with only null ids, starts no task. The cache stays empty but
            // is still marked initialized.
            if (size != 0) {
                // fill the cache synchronously in the calling thread
                CollectNextId task = new CollectNextId(ids, innerCache, ancestorCache, conditions, skippedIds, 
                		dataSourcesFactory, browserFacade, new AtomicInteger());
                task.run();
              }
            initialized = true;
        }
    }	

}
