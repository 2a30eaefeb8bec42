// Stand-in for the sign-in server's authentication manager (IAuthenticationManager): one configured login/password or client IP is permitted.
package pl.edu.sybeto.yadda.stubs;

import java.util.Collections;

import org.opensaml.lite.xacml.ctx.DecisionType;

import pl.edu.sybeto.yadda.aas.client.LoginResult;
import pl.edu.sybeto.yadda.aas.client.SecuritySessionImpl;
import pl.edu.sybeto.yadda.aas.client.authn.IAuthenticationManager;
import pl.edu.sybeto.yadda.service2.aas.AAError;
import pl.edu.sybeto.yadda.service2.user.token.IpAwareLoginPasswordToken;

/**
 * Signs in against the security session bound under "AasSecuritySession" in the session service.
 * Permits the configured login with the configured password, or any token from the configured IP
 * address; then the security session is rebound with the user signed in (the login, or the IP
 * address). Anything else is denied with an AAError; with no security session bound the decision is
 * Indeterminate. logout rebinds the security session without a user.
 */
public class StubAuthenticationManager implements IAuthenticationManager {

    static final String SECURITY_SESSION = "AasSecuritySession";

    private StubSessionService sessionService;

    private String login;

    private String password;

    private String ipAddress;

    @Override
    public LoginResult login(IpAwareLoginPasswordToken token) {
        Object bound = sessionService.getAttribute(SECURITY_SESSION);
        if (!(bound instanceof SecuritySessionImpl)) {
            return new LoginResult(DecisionType.DECISION.Indeterminate,
                    Collections.singletonList(new AAError("No security session bound in user session " + sessionService.getSessionId())));
        }
        SecuritySessionImpl session = (SecuritySessionImpl) bound;
        String user = null;
        if (login != null && login.equals(token.getLogin()) && password != null && password.equals(token.getPassword())) {
            user = login;
        } else if (ipAddress != null && ipAddress.equals(token.getIpAddress())) {
            user = ipAddress;
        }
        if (user == null) {
            return new LoginResult(DecisionType.DECISION.Deny,
                    Collections.singletonList(new AAError("Bad credentials for " + token.getLogin() + "@" + token.getIpAddress())));
        }
        sessionService.bind(SECURITY_SESSION, new SecuritySessionImpl(session.getSessionId(), user, session.getIpAddress()));
        return new LoginResult(DecisionType.DECISION.Permit, null);
    }

    @Override
    public void logout() {
        Object bound = sessionService.getAttribute(SECURITY_SESSION);
        if (bound instanceof SecuritySessionImpl) {
            SecuritySessionImpl session = (SecuritySessionImpl) bound;
            sessionService.bind(SECURITY_SESSION, new SecuritySessionImpl(session.getSessionId(), null, session.getIpAddress()));
        }
    }

    public void setSessionService(StubSessionService sessionService) {
        this.sessionService = sessionService;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @param ipAddress client IP address permitted without a password (null: none)
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
