/*
 * Checks a login, password and client IP taken from a process context against the authentication
 * manager and reports whether the decision was Permit. authenticate binds a new security session
 * to the session service, calls login with a token holding all three values, logs any errors, and
 * then calls logout. Both collaborators are injected through the required setters and must be set
 * before authenticate runs.
 */
package pl.edu.sybeto.yadda.process.aas;

import org.opensaml.lite.xacml.ctx.DecisionType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

import pl.edu.sybeto.yadda.aas.client.LoginResult;
import pl.edu.sybeto.yadda.aas.client.SecuritySessionImpl;
import pl.edu.sybeto.yadda.aas.client.authn.IAuthenticationManager;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.service2.aas.AAError;
import pl.edu.sybeto.yadda.service2.user.token.IpAwareLoginPasswordToken;
import pl.edu.sybeto.yadda.service2.usersession.ISessionService;

public class AuthenticationService {

	protected Logger log = LoggerFactory.getLogger(getClass());
	
	protected ISessionService sessionService;
	
	protected IAuthenticationManager authnManager;
	
	public boolean authenticate(ProcessContext context) {
		final String login = (String)context.getAuxParam("login");
		final String password = (String)context.getAuxParam("password");
		final String ipAddress = (String)context.getAuxParam("client_ip");
		
		// Authentication goes ahead if at least one of the three values is present, so a password
		// without a login still reaches the manager; only when all three are null does the method
		// fail without calling it.
		boolean doAuthenticate = (login != null) || (password != null) || ipAddress != null;
		boolean authenticationSuccess = true;
		
		if (doAuthenticate) {
			// The security session carries the current session id and the client IP. It is bound
			// before the login call and is not unbound afterwards.
			SecuritySessionImpl impl = new SecuritySessionImpl(sessionService.getSessionId(), null, ipAddress);
			sessionService.bind("AasSecuritySession", impl);
			LoginResult result = authnManager.login(new IpAwareLoginPasswordToken(login, password, ipAddress));

			// Any decision other than Permit counts as failure; each error is logged, and its
			// throwable is written only at debug level.
			if (result.getDecition() != DecisionType.DECISION.Permit) {
				authenticationSuccess = false;
				log.error("Authentication for user " + login + ((ipAddress != null)?("@" + ipAddress):"")  + " decision is"
						+ result.getDecition() );
				
				log.error("The following errors occurred:");
				for (AAError error: result.getErrors()) {
					log.error(error.toString());
					if (error.getThrowable() != null) {
						if (log.isDebugEnabled())
							log.debug("Exception caught", error.getThrowable());
					}
				}
			}
			// Logout follows both a permitted and a refused login, and only the boolean result is
			// kept.
			authnManager.logout();
		} else {
			// Reached only when login, password and client IP are all null.
			authenticationSuccess = false;
			log.error("Authentication for user " + login + ((ipAddress != null)?("@" + ipAddress):"") + " failed." +
					" Some data nedded for authentication are missing.");
		}		
		
		return authenticationSuccess;
	}

	/**
	 * Spring's Required annotation makes this property mandatory when the bean is configured.
	 */
	@Required
	public void setSessionService(ISessionService sessionService) {
		this.sessionService = sessionService;
	}

	@Required
	public void setAuthnManager(IAuthenticationManager authnManager) {
		this.authnManager = authnManager;
	}
}
