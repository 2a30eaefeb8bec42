/*
 * Starts a named reindexing process that covers the interval since the last successful run, and
 * blocks the calling thread until the process ends. Each run() first lists the running processes
 * and returns without starting if any unfinished one has a blank name or a name without the
 * update-request fragment. The process gets from, to and cutoff dates plus a fulltext flag, and it
 * is polled every 10 seconds, with an interrupt requested after two hours. lastRun moves forward
 * only when the process ends FINISHED, so an interval that failed is covered again next time.
 * start() seeds lastRun one day back.
 */
package pl.edu.sybeto.yadda.process.manage;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.process.ProcessFacade;
import pl.edu.sybeto.yadda.service3.process.protocol.ListProcessesEntry;
import pl.edu.sybeto.yadda.service3.process.stats.BasicProcessStats;
import pl.edu.sybeto.yadda.service3.process.stats.StatusType;

/**
 * Starts process responsible for reindexing.
 *
 */
public class IndexingProcessRunner {
    
    private final Logger log = LoggerFactory.getLogger(IndexingProcessRunner.class);
    
    /** How often process status is checked [ms]. */
    private final static int PROCESS_STATUS_CHECK_INTERVAL = 10000;
    
    /** Base timeout for the process run time [ms]. */
    private final static int PROCESS_TIMEOUT = 1000 * 60 * 60 * 2;
    
    private ProcessFacade processFacade;
    private String processName;
    /**
     * Whether the process indexes fulltext; its negation is passed as disable_index_fulltext, and
     * it must be set before run() because it is unboxed there.
     */
    private Boolean processIndexingFulltext;
    
    /**
     * Lower bound of the next interval; it stays null until start() or a first run() sets it.
     */
    private Date lastRun = null;
    
    /** Name fragment of processes that do not block indexing. **/
    private static final String UPDATE_REQUEST_PROCESS = "UpdateRequestRebuildMetaProcess";
    
    public void start() {
        // 24 * 3600 * 1000 = 86400000 fits in an int, so the first run covers the last 24 hours.
        this.lastRun = new Date(System.currentTimeMillis() - (24 * 3600 * 1000));
        log.info("Indexing Process Runner initialized with date={}", lastRun);
    }
    
    public void run() {
        Date now = new Date();
        // Without start(), the first call only records the current time and indexes nothing; the
        // next call covers the time since then.
        if (lastRun == null) {
            lastRun = now;
            log.warn("No info about last indexing. Set to {} and wait for next trigger", lastRun.toString());
            return;
        }
        
        try {
            List<ListProcessesEntry> running = processFacade.listRunningProcesses();
            for (ListProcessesEntry process : running) {
                StatusType status = process.getStatus();
                // Only unfinished processes are checked. A blank name (null, empty or whitespace)
                // blocks indexing, while names containing UPDATE_REQUEST_PROCESS are ignored.
                if (!StatusType.FINISHED.equals(status) && (!StatusType.INTERRUPTED.equals(status))) {
                    final String processName = process.getProcessName();
                    if (!StringUtils.isNotBlank(processName)) {
                        log.warn("Process {} has no name, but running. Indexing suspended until current process is finished.",
                                process.getProcessId());
                        return;
                    } else if (!processName.contains(UPDATE_REQUEST_PROCESS)) {
                        log.info("Process {} [{}] running. Indexing suspended until current process is finished.",
                                processName, process.getProcessId());
                        return;
                    }
                }
            }
        } catch (ServiceException e1) {
            log.error(
                    "Cannot check current processes. Indexing process suspended for now (could overlap with existing one).",
                    e1);
            // When the check fails, nothing starts and lastRun is unchanged, so the next call
            // covers this interval and the time after it.
            return;
        }
        
        long startTime = System.currentTimeMillis();
        
        Map<String, Serializable> auxParams = new HashMap<String, Serializable>();
        auxParams.put("from", lastRun);
        auxParams.put("to", now);
        auxParams.put("cutoffDate", now);
        auxParams.put("disable_index_fulltext", !processIndexingFulltext);
        
        String processId;
        try {
            processId = processFacade.start(processName, auxParams);
            
            log.info("Process " + processName + " started.");
        } catch (ServiceException e) {
            log.error("Indexing process not started. Error.", e);
            return;
        }
        
        boolean finishedNormally;
        try {
            finishedNormally = waitUntilFinished(processId, startTime);
        } catch (InterruptedException e) {
            log.warn("Indexing interrupted.", e);
            // Restores the interrupt flag that was cleared when the exception was thrown, so the
            // caller can still see it.
            Thread.currentThread().interrupt();
            return;
        }
        
        if (!finishedNormally) {
            // do not update last run date
            log.warn("Indexing interrupted. Process {} not finished normally.", processId);
        } else {
            // The next interval starts at this run's upper bound, so consecutive successful runs
            // cover time without gaps.
            lastRun = now;
        }
        
        // Measured from now, which was taken before the running-process check, so the time
        // includes that check.
        log.info("Indexing finished in {} s.", (System.currentTimeMillis() - now.getTime()) / 1000);
    }
    
    /**
     * Waits until process finished or throws InterruptedException
     * 
     * @param processId
     * @param startTime
     * @throws InterruptedException
     */
    private boolean waitUntilFinished(String processId, long startTime) throws InterruptedException {
        // Polls every 10 s and returns true only for FINISHED. A failed stats call is logged and
        // still counts as a check. Once an interrupt is requested, the loop keeps polling until a
        // final status appears; a failed interrupt resets the count, so a new two-hour window
        // passes before the next try.
        int checksNo = 0;
        boolean interrupting = false;
        
        while (true) {
            int processed = 0;
            try {
                BasicProcessStats ps = processFacade.getBasicStats(processId);
                if (ps.getProcessedCount() != null) {
                    processed = ps.getProcessedCount()[0];
                }
                StatusType status = ps.getStatus();
                if (StatusType.FINISHED.equals(status) || StatusType.INTERRUPTED.equals(status)) {
                    log.info("IndexingProcess finished. Status: " + status);
                    return StatusType.FINISHED.equals(status);
                }
            } catch (ServiceException e) {
                log.error("Error getting process stats ", e);
            }
            
            Thread.sleep(PROCESS_STATUS_CHECK_INTERVAL);
            // check interruption only if interrupt were not called
            if (!interrupting) {
                ++checksNo;
                if (isTimeouted(checksNo, processed)) {
                    log.warn("Processing of {} takes too long ({}ms). Interrupting...", processId,
                            System.currentTimeMillis() - startTime);
                    try {
                        processFacade.interrupt(processId);
                        interrupting = true;
                    } catch (ServiceException e1) {
                        log.error("Process interrupting failed.", e1);
                        checksNo = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Checks if current run should be interrupted. It checks if run time already exceeded PROCESS_TIMEOUT. Number of
     * processed elements is not taken into account.
     * 
     * @param checksNo
     *            number of checks already done
     * @param processed
     *            number of processed elements
     * @return <code>true</code> if process runing time reached limit
     */
    private boolean isTimeouted(int checksNo, int processed) {
        // The deadline is 7200000 ms at 10000 ms per check: 720 checks give exactly 7200000, which
        // is not greater, so the interrupt comes at the 721st check. The processed count is
        // ignored.
        int elapsed = checksNo * PROCESS_STATUS_CHECK_INTERVAL;
        int deadline = PROCESS_TIMEOUT;
        return elapsed > deadline;
    }
    
    public void setProcessFacade(ProcessFacade processFacade) {
        this.processFacade = processFacade;
    }
    
    public void setProcessName(String processName) {
        this.processName = processName;
    }
    
    public Boolean getProcessIndexingFulltext() {
        return processIndexingFulltext;
    }
    
    public void setProcessIndexingFulltext(Boolean processIndexingFulltext) {
        this.processIndexingFulltext = processIndexingFulltext;
    }
}
