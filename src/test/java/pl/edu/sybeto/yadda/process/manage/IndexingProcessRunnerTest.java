/*
 * Tests IndexingProcessRunner against an in-memory process manager. The indexing flow records the
 * from, to, cutoffDate and disable_index_fulltext parameters of each run, and its writer throws
 * during the first run, so that run ends interrupted. A running "blocker" process holds the runner
 * back, while "UpdateRequestRebuildMetaProcess", kept running until the end, does not. The
 * overridden start waits until a quick indexing run is over, and the slow run is released only
 * when the runner asks for its status.
 */
package pl.edu.sybeto.yadda.process.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.edu.sybeto.yadda.process.manage.TestFlows.await;
import static pl.edu.sybeto.yadda.process.manage.TestFlows.flow;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.process.stats.BasicProcessStats;
import pl.edu.sybeto.yadda.service3.process.stats.StatusType;
import pl.edu.sybeto.yadda.stubs.InMemoryProcessManager;

class IndexingProcessRunnerTest {

    @Test
    void indexesWindowsBesideNoBlockingProcessAndMovesThemOnlyAfterFinishedRuns() throws Exception {
        // Each latch keeps one flow running: blocking holds the blocker, other holds the rebuild
        // process, and release holds the slow indexing run.
        CountDownLatch blocking = new CountDownLatch(1), other = new CountDownLatch(1), release = new CountDownLatch(1);
        AtomicBoolean slow = new AtomicBoolean();
        List<List<Serializable>> runs = new CopyOnWriteArrayList<>();
        InMemoryProcessManager pm = new InMemoryProcessManager() {
            @Override
            public String start(String name, Map<String, Serializable> params) throws ServiceException {
                String id = super.start(name, params);
                // quick indexing runs end before the runner's first check: only the slow run costs a 10 s poll
                while (name.equals("indexing") && !slow.get() && super.getBasicStats(id).getStatus() == StatusType.RUNNING) {
                    Thread.onSpinWait();
                }
                return id;
            }

            @Override
            public BasicProcessStats getBasicStats(String id) throws ServiceException {
                BasicProcessStats stats = super.getBasicStats(id);
                if (slow.get()) {
                    release.countDown(); // the slow run ends only after the runner has seen it running
                }
                return stats;
            }
        };
        pm.setFlows(Map.of("indexing", flow(ctx -> {
            runs.add(Arrays.asList(ctx.getAuxParam("from"), ctx.getAuxParam("to"), ctx.getAuxParam("cutoffDate"),
                    ctx.getAuxParam("disable_index_fulltext")));
            if (slow.get()) {
                release.await();
            }
            return List.of(ctx.getProcessId());
        }, (data, ctx) -> {
            // The reader adds its entry before the writer runs, so a size of 1 means the first
            // run.
            if (runs.size() == 1) {
                throw new IllegalStateException("index down");
            }
        }), "blocker", flow(ctx -> {
            blocking.await();
            return List.of();
        }), "UpdateRequestRebuildMetaProcess", flow(ctx -> {
            other.await();
            return List.of();
        })));
        IndexingProcessRunner runner = new IndexingProcessRunner();
        runner.setProcessFacade(pm);
        runner.setProcessName("indexing");
        runner.setProcessIndexingFulltext(false);

        runner.run(); // without start() it only notes the time
        assertTrue(pm.listRunningProcesses().isEmpty());
        runner.start();
        // 24 * 3600 * 1000 = 86,400,000 ms, one day; the first window is expected to start within
        // a second of this.
        long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
        String blocker = pm.start("blocker", new HashMap<>());
        pm.start("UpdateRequestRebuildMetaProcess", new HashMap<>());
        runner.run(); // suspended by the running blocker
        assertTrue(runs.isEmpty());
        blocking.countDown();
        // Waits so that the next run sees the blocker finished.
        await(() -> pm.getBasicStats(blocker).getStatus() == StatusType.FINISHED);

        runner.run(); // finished and update-request processes do not block; this run ends interrupted
        slow.set(true);
        runner.run(); // still running at the first check: waited for
        slow.set(false);
        runner.setProcessIndexingFulltext(true);
        // With fulltext indexing on, the third run is expected to get disable_index_fulltext
        // false.
        runner.run();
        other.countDown();

        // There are three runs because the run suspended by the blocker started none.
        assertEquals(3, runs.size());
        Date from = (Date) runs.get(0).get(0);
        assertTrue(Math.abs(from.getTime() - dayAgo) < 1000);
        Serializable to = runs.get(0).get(1);
        // The first run also gets the window end as cutoffDate, and gets true because fulltext
        // indexing was off.
        assertEquals(Arrays.asList(from, to, to, true), runs.get(0));
        assertEquals(from, runs.get(1).get(0)); // the window stays after the interrupted run
        assertEquals(runs.get(1).get(1), runs.get(2).get(0)); // and moves after the finished one
        assertEquals(false, runs.get(2).get(3));
    }
}
