/*
 * Gathers content ids into an IdCache by splitting them into chunks and running one CollectNextId
 * task per chunk on the TaskExecutor. All tasks of one call share the cache, the ancestor cache,
 * the conditions, the skipped-id set, the data sources and an AtomicInteger worker counter. The
 * caller then polls that counter until it reaches zero. Ids come either from a CountingIterator,
 * where submission is throttled on the pool size, or from a list cut into sublists. collectSimple
 * skips the tasks and returns a lazily filled cache.
 */
package pl.edu.sybeto.yadda.process.common.bwmeta.source;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.task.TaskExecutor;

import pl.edu.sybeto.yadda.catalog.DataSourcesFactory;
import pl.edu.sybeto.yadda.client.model.UpdateRequest;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.AncestorCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.FastIdCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.IdCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.LazyIdCache;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cachebuilder.CollectNextId;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cachebuilder.Conditions;
import pl.edu.sybeto.yadda.service2.browse.facade.IBrowserFacade;
import pl.edu.sybeto.yadda.service2.catalog.CountingIterator;

/**
 * Collect ids for future processing.
 */
public final class IdCacheBuilder implements DisposableBean {

    protected final Logger log = LoggerFactory.getLogger(IdCacheBuilder.class);

    private DataSourcesFactory dataSourcesFactory;

    private IBrowserFacade browserFacade;

    /**
     * Final and shared by every task and by callers of getSkippedIds; setSkippedIds adds to it
     * rather than replacing it.
     */
    private final Set<String> skippedIds = new HashSet<String>();

    private TaskExecutor taskExecutor;

    /**
     * The streaming collect stops submitting and sleeps while the worker counter is at or above
     * this value.
     */
    private int taskExecutorPoolSize;

    /**
     * Sleep between throttle checks, in milliseconds.
     */
    private int taskExecutorPoolInterval;

    /**
     * Number of ids handed to one task.
     */
    private int taskExecutorChunkSize = 1500;

    /**
     * Collect contentIds following given {@link Conditions} into the {@link IdCache}.
     *
     * @throws YaddaException if any errors occured
     */
    public IdCache collect(CountingIterator<String> iterator, Conditions conditions, AncestorCache ancestorCache) throws YaddaException {
        IdCache cache = newCache();
        collect(cache, iterator, conditions, ancestorCache);

        log.info("Collecting ids finished.");
        return cache;
    }

    public void collect(IdCache cache, CountingIterator<String> iterator, Conditions conditions, AncestorCache ancestorCache) throws YaddaException {
        List<String> chunkedIds = new ArrayList<String>();
        AtomicInteger workerCount = new AtomicInteger();

        while (iterator.hasNext()) {
            // After sleeping, continue re-checks the counter before reading more ids from the
            // iterator.
            if (workerCount.get() >= taskExecutorPoolSize) {
                try {
                    Thread.sleep(taskExecutorPoolInterval);
                    continue;
                }
                catch (InterruptedException e) {
                    log.error("Gathering ids stopped.", e);
                    Thread.currentThread().interrupt();
                    // Restores the interrupt flag and returns without waiting, so tasks already
                    // submitted may still be filling the cache.
                    return;
                }
            }

            // Fills a chunk up to the chunk size; with 3200 ids and chunks of 1500 the tasks get
            // 1500, 1500 and 200. The outer hasNext check means an empty chunk is never submitted.
            while (iterator.hasNext() && chunkedIds.size() < taskExecutorChunkSize)
                chunkedIds.add(iterator.next());

            taskExecutor.execute(new CollectNextId(chunkedIds, cache, ancestorCache,
                    conditions, skippedIds, dataSourcesFactory, browserFacade, workerCount));

            // A new list is started instead of clearing the one just handed to the task, so that
            // task's input stays as it was.
            chunkedIds = new ArrayList<String>();
        }

        waitUntilFinished(workerCount);
    }

    public IdCache collect(List<String> providedIds,
            Conditions conditions, AncestorCache ancestorCache) throws YaddaException {

        int dataSize = providedIds.size();
        IdCache cache = newCache();
        // An empty list returns an empty cache at once, without submitting a task or waiting.
        if(dataSize == 0){
            return cache;
        }
        AtomicInteger workerCount = new AtomicInteger();
        // Ceiling division: 3200 ids with chunks of 1500 give 3200 / 1500 = 2, plus 1 for the
        // remainder of 200, so 3 tasks.
        int taskCount = (dataSize % taskExecutorChunkSize == 0) ? dataSize / taskExecutorChunkSize : dataSize / taskExecutorChunkSize + 1;
        List<String> chunkedData;
        for (int i = 0; i < taskCount; i++) {
            int fromIndex = i * taskExecutorChunkSize;
            // The last chunk ends at dataSize, so here the three ranges are 0-1500, 1500-3000 and
            // 3000-3200.
            int toIndex = ((i + 1) == taskCount) ? dataSize : (i + 1) * taskExecutorChunkSize;
            // subList returns views of providedIds, so that list must not change structurally
            // while the tasks run.
            chunkedData = providedIds.subList(fromIndex, toIndex);
            // This variant has no pool-size throttle: every chunk is submitted at once and the
            // executor decides how they run.
            taskExecutor.execute(new CollectNextId(chunkedData, cache, ancestorCache,
                    conditions, skippedIds, dataSourcesFactory, browserFacade, workerCount));
        }
        waitUntilFinished(workerCount);
        return cache;
    }

    public IdCache collectSimple(List<UpdateRequest> providedData,
            Conditions conditions, AncestorCache ancestorCache) throws YaddaException {

        // No ids are gathered here; the LazyIdCache gets the same shared skipped ids and data
        // sources the worker tasks would use.
        return new LazyIdCache(providedData, conditions, ancestorCache, skippedIds, dataSourcesFactory, browserFacade);
    }

    private void waitUntilFinished(AtomicInteger workerCount) {
        //wait until all threads will complete their tasks
        int counter = 0;
        try {
            // The counter starts at zero and is never raised in this class, so without this pause
            // the loop below would return at once unless a task had already changed it.
            Thread.sleep(5000); //wait to start threads
            while (workerCount.get() > 0) {
                counter++;
                Thread.sleep(1000);

                // One log line roughly every 60 one-second polls, about once a minute.
                if (counter == 60) {
                    counter = 0;
                    log.info(workerCount.get() + " thread(s) still collecting ids.");
                }
            }
        }
        catch (InterruptedException e) {
            log.error("Gathering ids stopped.", e);
            // The interrupt flag is restored and the method returns, possibly while tasks are
            // still running.
            Thread.currentThread().interrupt();
        }

    }

    private IdCache newCache() {
        // Each collect call fills a new FastIdCache; caches are never reused between calls.
        return new FastIdCache();
    }

    //Setters for Spring configuration

    /**
     * Alternative setter name for {@link #setDataSourcesFactory(DataSourcesFactory)}.
     */
    public void setDatasourceFactory(DataSourcesFactory datasourceFactory) {
        this.dataSourcesFactory = datasourceFactory;
    }

    public void setDataSourcesFactory(DataSourcesFactory dataSourcesFactory) {
        this.dataSourcesFactory = dataSourcesFactory;
    }

    public void setBrowserFacade(IBrowserFacade browserFacade) {
        this.browserFacade = browserFacade;
    }

    public void setSkippedIds(Set<String> skippedIds) {
        this.skippedIds.addAll(skippedIds);
    }

    public Set<String> getSkippedIds() {
        return skippedIds;
    }

    public void setTaskExecutor(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    public void setTaskExecutorPoolSize(int taskExecutorPoolSize) {
        this.taskExecutorPoolSize = taskExecutorPoolSize;
    }

    public void setTaskExecutorPoolInterval(int taskExecutorPoolInterval) {
        this.taskExecutorPoolInterval = taskExecutorPoolInterval;
    }

    public void setTaskExecutorChunkSize(int taskExecutorChunkSize) {
        this.taskExecutorChunkSize = taskExecutorChunkSize;
    }

    @Override
    public void destroy() throws Exception {
        // Only executors that implement DisposableBean are shut down; any other executor is left
        // running.
        if (taskExecutor instanceof DisposableBean) {
            log.info("shutting down TaskExecutor");
            ((DisposableBean) taskExecutor).destroy();
        }
    }
}
