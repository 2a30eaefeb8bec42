package pl.edu.sybeto.yadda.aas.client;

/**
 * The security session of a user session: bound in the user session before a login, read by
 * the authentication manager.
 */
public class SecuritySessionImpl {

	private final String sessionId;

	private final String userId;

	private final String ipAddress;

	/**
	 * @param sessionId id of the user session
	 * @param userId id of the signed-in user, null before sign-in
	 * @param ipAddress client IP address, may be null
	 */
	public SecuritySessionImpl(String sessionId, String userId, String ipAddress) {
		this.sessionId = sessionId;
		this.userId = userId;
		this.ipAddress = ipAddress;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public String getIpAddress() {
		return ipAddress;
	}
}
