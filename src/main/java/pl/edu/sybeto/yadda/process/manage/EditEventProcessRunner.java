/*
 * Runs a listener loop that turns queued edit events into update requests and feeds them to a
 * named process started through the process facade. Each round first starts the process with an
 * empty synchronized list as its parameter. It then fills that list under the list's lock from the
 * blocking queue until at least one request exists. The round polls the process stats until the
 * status is FINISHED or INTERRUPTED, and interrupts the process once a time limit is passed; that
 * limit grows with the processed count. A run that does not end FINISHED is retried once with the
 * same ids, and destroy() ends the loop by queueing a marker event.
 */
package pl.edu.sybeto.yadda.process.manage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

import pl.edu.sybeto.yadda.client.model.UpdateRequest;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.editor.EditEvent;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.process.ProcessFacade;
import pl.edu.sybeto.yadda.service3.process.stats.BasicProcessStats;
import pl.edu.sybeto.yadda.service3.process.stats.StatusType;

/**
 * Starts process for ids collected from edit events.
 *
 */
public class EditEventProcessRunner implements Runnable, DisposableBean {
    
    private final Logger log = LoggerFactory.getLogger(EditEventProcessRunner.class);
    
    /** How often process status is checked [ms]. */
    private final static int PROCESS_STATUS_CHECK_INTERVAL = 100;
    
    /** Base timeout for the process run time [ms]. */
    private final static int PROCESS_TIMEOUT = 2 * 60 * 1000;
    
    /** Number of timeout milliseconds added for each processed object. */
    private final static int PROCESS_ELEMENT_ADDITIONAL_TIMEOUT = 1000;
    
    
    private ProcessFacade processFacade;
    private String processName;
    /**
     * Source of edit events; run() blocks on take() and destroy() puts a marker into it, so it
     * must be set before either is called.
     */
    private BlockingQueue<EditEvent> processInput;
    
    /**
     * Starts new thread and listens to edit events.
     */
    public void infiniteListen() throws Exception {
        // Each call starts one more listener thread running run(), and all such threads share the
        // same queue and facade.
        new Thread(this, "EditEvent infinite listener").start();
    }
    
    @Override
    public void run() {
        while (true) {
            log.info("Waiting for new EditEvent.");
            
            // A fresh list is made each round because the previous one was passed to an already
            // started process; the synchronized wrapper is also Serializable, which the cast below
            // relies on.
            List<UpdateRequest> dataToProcess = Collections.synchronizedList(new ArrayList<UpdateRequest>());
            long startTime = System.currentTimeMillis();
            // Plain list of the requests added this round, kept for logging and for the retry,
            // which needs its own list.
            List<UpdateRequest> copyOfDataToProcess = new ArrayList<UpdateRequest>();
            String processId;
            
            // The list's monitor is held from before the process starts until at least one request
            // has been added, so other code that synchronizes on this list gets it only after this
            // block ends.
            synchronized (dataToProcess) {
                Map<String, Serializable> auxParams = new HashMap<String, Serializable>();
                auxParams.put("updateRequest", (Serializable) dataToProcess);
                auxParams.put("disable_index_fulltext", true);
                
                try {
                    // The process is started before any event is taken, with the still empty list
                    // as its updateRequest parameter.
                    processId = processFacade.start(processName, auxParams);
                    
                    log.info("Process " + processName + " started. Will wait for data.");
                } catch (ServiceException e) {
                    log.error("Error starting edit event process.", e);
                    // A failed start skips to a new round with a new list; no event has been taken
                    // yet, so none is lost.
                    continue;
                }
                
                // Events are taken until one yields at least one request; events with no ids, with
                // short additional data or with no usable entries leave the list empty, and the
                // loop takes the next one.
                while (dataToProcess.isEmpty()) {
                    EditEvent newEvent;
                    
                    try {
                        newEvent = processInput.take();
                    } catch (InterruptedException e) {
                        log.error("Ids collecting interrupted. Listening for new events stopped.", e);
                        return;
                    }
                    
                    if (newEvent instanceof FinalizeWorkingEvent) {
                        log.info("Got finalize request. Listening for new events stopped.");
                        // Ends the listener thread; returning from inside the block releases the
                        // list's lock.
                        return;
                    }
                    
                    // The round's timing starts when an event is taken, not when the process was
                    // started.
                    startTime = System.currentTimeMillis();
                    
                    log.info("New EditEvent found. Extracting data..");
                    
                    YaddaObjectID[] eventIds = newEvent.getObjectIDs();
                    Serializable[] additionalData = newEvent.getAdditionalData();
                    if (eventIds == null || eventIds.length == 0) {
                        log.info("Edit Event contains no ids to process.");
                        continue;
                    }
                    
                    // Additional data is matched to ids by index, so there must be at least as
                    // many entries as ids; for 3 ids and 2 entries the whole event is dropped.
                    if (additionalData == null || additionalData.length < eventIds.length) {
                        log.error("Number of Edit Event additional data does not match number of ids. "
                                + "Ids won't be processed.");
                        continue;
                    }
                    
                    // Only entries from the event that ends the loop remain, since earlier events
                    // that reached this point added nothing.
                    copyOfDataToProcess.clear();
                    for (int i = 0; i < eventIds.length; i++) {
                        String id = eventIds[i] != null ? eventIds[i].getId() : null;
                        Serializable idAdditionalData = additionalData[i];
                        // An entry is kept only when its id is non-null and its additional data is
                        // an UpdateRequest; the request passed on is a new one that carries just
                        // the id, not the event's own object.
                        if (id != null && idAdditionalData != null && idAdditionalData instanceof UpdateRequest) {
                            UpdateRequest simpleUpdate = new UpdateRequest();
                            simpleUpdate.setId(id);

                            dataToProcess.add(simpleUpdate);
                            copyOfDataToProcess.add(simpleUpdate);
                        }
                    }
                }
            }
            
            StringBuilder idsToProcessString = new StringBuilder();
            int i = 0;
            for (UpdateRequest ur : copyOfDataToProcess) {
                idsToProcessString.append(ur.getId()).append(", ");
                // At most 21 ids are listed: after the 21st, "[...]" is appended and listing
                // stops, even when there are exactly 21.
                if (++i > 20) {
                    idsToProcessString.append("[...]");
                    break;
                }
            }
            log.info("Process {} has {} top elements: {}", new Object[] { processId, copyOfDataToProcess.size(),
                    idsToProcessString });
            
            boolean finishedNormally = false;
            try {
                finishedNormally = this.waitUntilFinished(processId, startTime);
            } catch (InterruptedException e) {
                log.warn("Processing interrupted", e);
                return;
            }
            
            // Any status other than FINISHED, including a stop forced by the timeout, leads to one
            // more run with the same ids; a second failure only logs them as skipped.
            if (!finishedNormally) {
                // second shot with the same data
                dataToProcess = Collections.synchronizedList(new ArrayList<UpdateRequest>());
                
                dataToProcess.addAll(copyOfDataToProcess);
                startTime = System.currentTimeMillis();
                
                Map<String, Serializable> auxParams = new HashMap<String, Serializable>();
                auxParams.put("updateRequest", (Serializable) dataToProcess);
                auxParams.put("disable_index_fulltext", true);
                
                try {
                    processId = processFacade.start(processName, auxParams);
                    
                    log.info("Process " + processName + " started.");
                } catch (ServiceException e) {
                    log.error("Error starting edit event process.", e);
                    log.error("Unable to process. skipped: {}", idsToProcessString.toString());
                    continue;
                }
                
                try {
                    finishedNormally = this.waitUntilFinished(processId, startTime);
                } catch (InterruptedException e) {
                    log.warn("Processing interrupted", e);
                    return;
                }
                
                if (!finishedNormally) {
                    log.error("Unable to process. skipped: {}", idsToProcessString.toString());
                }
            }
            
            // After a retry, this time counts only from the retry's start.
            log.info("EditEventProcess finished in {} ms.", System.currentTimeMillis() - startTime);
            
        }
    }
    
    /**
     * Waits until process finished or throws InterruptedException
     * 
     * @param processId
     * @param startTime
     * @throws InterruptedException
     */
    private boolean waitUntilFinished(String processId, long startTime) throws InterruptedException {
        // Polls every 100 ms and returns true only for FINISHED; INTERRUPTED returns false whether
        // it came from the timeout below or from elsewhere. A failed stats call is logged and
        // still counts as one check with zero processed. Elapsed time is estimated as checks times
        // interval rather than read from the clock, so time spent in the stats call is not
        // counted. After an interrupt is requested, no further timeout checks are made and polling
        // continues until a final status appears.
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
                    log.info("EditEventProcess finished. Status: " + status);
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
                        // A failed interrupt resets the count, so another full deadline passes
                        // before the next attempt.
                        checksNo = 0;
                    }
                }
            }
        }
    }
    
    /**
     * Checks if current run should be interrupted. It checks if run time already exceeded PROCESS_TIMEOUT. Number of
     * processed elements is also taken into account, so that if there is many elements
     * PROCESS_ELEMENT_ADDITIONAL_TIMEOUT is added for each processed object.
     * 
     * @param checksNo
     *            number of checks already done
     * @param processed
     *            number of processed elements
     * @return <code>true</code> if process runing time reached limit
     */
    private boolean isTimeouted(int checksNo, int processed) {
        // The deadline is 120000 ms plus 1000 ms per processed element, using the count from the
        // latest poll; with 30 processed it is 150000 ms, which is first exceeded at the 1501st
        // check (150100 ms).
        int elapsed = checksNo * PROCESS_STATUS_CHECK_INTERVAL;
        int deadline = PROCESS_TIMEOUT + (processed * PROCESS_ELEMENT_ADDITIONAL_TIMEOUT);
        return elapsed > deadline;
    }
    
    public void setProcessFacade(ProcessFacade processFacade) {
        this.processFacade = processFacade;
    }
    
    public void setProcessInput(BlockingQueue<EditEvent> processInput) {
        this.processInput = processInput;
    }
    
    public void setProcessName(String processName) {
        this.processName = processName;
    }
    
    @Override
    public void destroy() throws Exception {
        // The marker stops run() only at its next take(); if the thread is waiting on a process,
        // the next round starts its process before the marker is read. put() blocks if a bounded
        // queue is full.
        EditEvent finalizeEvent = new FinalizeWorkingEvent();
        processInput.put(finalizeEvent);
    }
    
    /**
     * Signals process should finish listening.
     */
    class FinalizeWorkingEvent extends EditEvent {
        
        public FinalizeWorkingEvent() {
            // Carries no ids or data; run() recognizes it by its type alone, before reading any of
            // its fields.
            super(null, null, null, null);
        }
    }
}
