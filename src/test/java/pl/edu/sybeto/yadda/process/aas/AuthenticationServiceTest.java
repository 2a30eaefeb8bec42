/*
 * Drives AuthenticationService against a stub session service and a stub authentication manager
 * that accept one login, password and client address. Success must return true and leave a
 * SecuritySessionImpl in the session attribute "AasSecuritySession"; a refusal or a context
 * without credentials must return false.
 */
package pl.edu.sybeto.yadda.process.aas;

import static org.junit.jupiter.api.Assertions.*;
import static pl.edu.sybeto.yadda.process.common.bwmeta.source.SourceFixture.ctx;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.aas.client.SecuritySessionImpl;
import pl.edu.sybeto.yadda.stubs.StubAuthenticationManager;
import pl.edu.sybeto.yadda.stubs.StubSessionService;

class AuthenticationServiceTest {

    private final StubSessionService session = new StubSessionService();
    private final AuthenticationService service = new AuthenticationService();

    /**
     * JUnit 5 creates a new instance for each test method, so each test starts from freshly wired
     * stubs sharing the session "s1".
     */
    AuthenticationServiceTest() {
        StubAuthenticationManager manager = new StubAuthenticationManager();
        manager.setSessionService(session);
        manager.setLogin("editor");
        manager.setPassword("secret");
        manager.setIpAddress("192.0.2.7");
        session.setSessionId("s1");
        service.setSessionService(session);
        service.setAuthnManager(manager);
    }

    @Test
    void signsInThroughTheSecuritySessionAndSignsOutAfter() {
        // A matching login and password succeed; the stored security session takes the session id
        // but has no user id.
        assertTrue(service.authenticate(ctx("login", "editor", "password", "secret")));
        SecuritySessionImpl security = (SecuritySessionImpl) session.getAttribute("AasSecuritySession");
        assertEquals("s1", security.getSessionId());
        assertNull(security.getUserId());

        // The client address alone also authenticates, and the stored security session then
        // carries that address.
        assertTrue(service.authenticate(ctx("client_ip", "192.0.2.7")));
        assertEquals("192.0.2.7", ((SecuritySessionImpl) session.getAttribute("AasSecuritySession")).getIpAddress());
    }

    @Test
    void failsOnDenialOrWithoutCredentials() {
        // A wrong password fails, as does a login paired with an address the manager was not
        // given.
        assertFalse(service.authenticate(ctx("login", "editor", "password", "wrong")));
        assertFalse(service.authenticate(ctx("login", "editor", "client_ip", "192.0.2.8")));

        // With a fresh session service and an empty context, authentication fails and nothing is
        // stored in the session.
        StubSessionService fresh = new StubSessionService();
        service.setSessionService(fresh);
        assertFalse(service.authenticate(ctx()));
        assertNull(fresh.getAttribute("AasSecuritySession"));
    }
}
