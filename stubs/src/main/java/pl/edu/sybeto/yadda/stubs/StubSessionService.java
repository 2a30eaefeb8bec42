// Stand-in for the user-session service (ISessionService) of the sign-in server: one session with named attributes.
package pl.edu.sybeto.yadda.stubs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import pl.edu.sybeto.yadda.service2.usersession.ISessionService;

/**
 * A single user session: an id (random unless configured) and its named attributes.
 */
public class StubSessionService implements ISessionService {

    private String sessionId = UUID.randomUUID().toString();

    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    @Override
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void bind(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * @return the attribute bound under the name, or null
     */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }
}
