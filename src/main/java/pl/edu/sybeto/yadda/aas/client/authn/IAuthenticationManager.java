package pl.edu.sybeto.yadda.aas.client.authn;

import pl.edu.sybeto.yadda.aas.client.LoginResult;
import pl.edu.sybeto.yadda.service2.user.token.IpAwareLoginPasswordToken;

/**
 * Signs a user in against the security session bound in the current user session
 * (key "AasSecuritySession").
 */
public interface IAuthenticationManager {

	/**
	 * Authenticates the token. Failures are reported in the result (decision and errors),
	 * not thrown.
	 */
	LoginResult login(IpAwareLoginPasswordToken token);

	/**
	 * Ends the sign-in of the current security session.
	 */
	void logout();
}
