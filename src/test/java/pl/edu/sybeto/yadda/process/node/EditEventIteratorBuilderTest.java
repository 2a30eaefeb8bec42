/*
 * Tests that the edit-event builder signs in during initialize and, on build, turns the edit
 * events queued since then into payloads read through the fixture's source factory. The
 * constructor wires stub session and authentication services with fixed credentials. A synchronous
 * executor runs the source work on the calling thread, so a build is fully drained before the
 * assertions run.
 */
package pl.edu.sybeto.yadda.process.node;

import static org.junit.jupiter.api.Assertions.*;
import static pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture.*;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.springframework.core.task.SyncTaskExecutor;

import pl.edu.sybeto.yadda.process.aas.AuthenticationService;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.stats.error.fatality.InterruptProcessingException;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.editor.EditEvent;
import pl.edu.sybeto.yadda.stubs.StubAuthenticationManager;
import pl.edu.sybeto.yadda.stubs.StubSessionService;

class EditEventIteratorBuilderTest {

    private final SourceFixture f = new SourceFixture();
    /**
     * Events put here after initialize are what build drains; the builder and the test share this
     * one queue.
     */
    private final BlockingQueue<EditEvent> queue = new LinkedBlockingQueue<EditEvent>();
    private final EditEventIteratorBuilder builder = new EditEventIteratorBuilder(queue);

    EditEventIteratorBuilderTest() throws Exception {
        StubSessionService session = new StubSessionService();
        StubAuthenticationManager manager = new StubAuthenticationManager();
        manager.setSessionService(session);
        manager.setLogin("editor");
        manager.setPassword("secret");
        AuthenticationService authentication = new AuthenticationService();
        authentication.setSessionService(session);
        authentication.setAuthnManager(manager);
        builder.setAuthenticationService(authentication);
        // The synchronous executor makes reading happen inline; there is no second thread to wait
        // for.
        builder.setSourceIteratorFactory(f.factory(new SyncTaskExecutor(), null));
    }

    private static EditEvent event(String... ids) {
        YaddaObjectID[] objectIds = new YaddaObjectID[ids.length];
        for (int i = 0; i < ids.length; i++) {
            objectIds[i] = new YaddaObjectID(ids[i]);
        }
        // Only the editor name and the object ids are set; the other event fields stay null.
        return new EditEvent("editor", null, objectIds, null);
    }

    @Test
    void buildIteratesTheEventsQueuedAfterSignIn() throws Exception {
        // Login and password match the stub manager's, so sign-in succeeds.
        builder.initialize(ctx("login", "editor", "password", "secret"));
        queue.add(event(A1, A4));
        queue.add(event(A3));

        Map<String, EnrichedPayload<Object>> payloads = drain(builder.build(ctx()));

        // Ids from both events end up in one map keyed by id, so the order of the events does not
        // matter here.
        assertEquals(Set.of(A1, A4, A3), payloads.keySet());
        assertEquals(List.of(A4, V, J), path(payloads.get(A4).getAncestors()));
        // The payload for A3 comes back marked deleted instead of being dropped.
        assertTrue(payloads.get(A3).isDeleted());
        // The first build emptied the queue, so a second build yields nothing.
        assertFalse(builder.build(ctx()).hasNext());
    }

    @Test
    void aDeniedSignInStopsInitialization() {
        // A password that differs from the stub's makes sign-in fail, and the failure surfaces as
        // an interruption of processing.
        assertThrows(InterruptProcessingException.class, () -> builder.initialize(ctx("login", "editor", "password", "wrong")));
    }
}
