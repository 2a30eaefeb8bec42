/*
 * Feeds edit events to EditEventProcessRunner through its queue and checks, with an in-memory
 * process manager, which processes it starts and what they write. The "edit" flow reads the update
 * requests the runner passes as an aux parameter and turns each into "id/flag"; its writer throws
 * while the failures counter is positive. The test expects a failed process to be retried once and
 * then dropped, and destroy to end the process that waits for the next event.
 */
package pl.edu.sybeto.yadda.process.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.edu.sybeto.yadda.process.manage.TestFlows.await;
import static pl.edu.sybeto.yadda.process.manage.TestFlows.flow;
import static pl.edu.sybeto.yadda.service3.process.stats.StatusType.FINISHED;
import static pl.edu.sybeto.yadda.service3.process.stats.StatusType.INTERRUPTED;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.client.model.UpdateRequest;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.editor.EditEvent;
import pl.edu.sybeto.yadda.service3.process.protocol.ListProcessesEntry;
import pl.edu.sybeto.yadda.service3.process.stats.StatusType;
import pl.edu.sybeto.yadda.stubs.InMemoryProcessManager;

class EditEventProcessRunnerTest {

    @Test
    @SuppressWarnings("unchecked")
    void processesEditedIdsRetriesOnceAndStopsOnDestroy() throws Exception {
        List<Object> written = new CopyOnWriteArrayList<>();
        // getAndDecrement returns 1 and then 0, so only the first write throws.
        AtomicInteger failures = new AtomicInteger(1);
        InMemoryProcessManager pm = new InMemoryProcessManager();
        pm.setFlows(Map.of("edit", flow(ctx -> {
            List<UpdateRequest> requests = (List<UpdateRequest>) ctx.getAuxParam("updateRequest");
            List<String> items = new ArrayList<>();
            synchronized (requests) { // filled by the runner after the start
                for (UpdateRequest request : requests) {
                    items.add(request.getId() + "/" + ctx.getAuxParam("disable_index_fulltext"));
                }
            }
            return items;
        }, (data, ctx) -> {
            if (failures.getAndDecrement() > 0) {
                throw new IllegalStateException("index down");
            }
            written.addAll(data);
        })));
        BlockingQueue<EditEvent> queue = new LinkedBlockingQueue<>();
        EditEventProcessRunner runner = new EditEventProcessRunner();
        runner.setProcessFacade(pm);
        runner.setProcessInput(queue);
        runner.setProcessName("edit");
        // Returns while the runner keeps reading the queue, so events put later are still handled.
        runner.infiniteListen();
        UpdateRequest request = new UpdateRequest();

        queue.put(event(new Serializable[] { request }, "a", "b")); // fewer data than ids: skipped
        // Three ids come with three data entries; "c" carries no UpdateRequest and is not written.
        queue.put(event(new Serializable[] { request, request, "no request" }, "a", "b", "c"));
        await(() -> written.size() == 2);
        // Each id is followed by the value of disable_index_fulltext, which is true here.
        assertEquals(List.of("a/true", "b/true"), written); // the second attempt, after a failed first one
        // With 2, both attempts for "d" throw.
        failures.set(2);
        queue.put(event(new Serializable[] { request }, "d"));
        await(() -> statuses(pm).size() == 5); // a new process waits for the next event
        runner.destroy();
        // In start order the test expects the failed run and the retried run for a and b, then
        // both failed runs for d, then the waiting process, finished by destroy.
        await(() -> statuses(pm).equals(List.of(INTERRUPTED, FINISHED, INTERRUPTED, INTERRUPTED, FINISHED)));
        assertEquals(2, written.size()); // "d" failed twice and was dropped
    }

    private static EditEvent event(Serializable[] data, String... ids) {
        return new EditEvent(null, null, Arrays.stream(ids).map(YaddaObjectID::new).toArray(YaddaObjectID[]::new),
                data);
    }

    private static List<StatusType> statuses(InMemoryProcessManager pm) throws Exception {
        return pm.listRunningProcesses().stream().map(ListProcessesEntry::getStatus).collect(Collectors.toList());
    }
}
