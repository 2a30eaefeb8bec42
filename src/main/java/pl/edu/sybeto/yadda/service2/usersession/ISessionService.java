package pl.edu.sybeto.yadda.service2.usersession;

/**
 * The user session of the current user: its id and named attributes.
 */
public interface ISessionService {

	/**
	 * @return id of the current user session
	 */
	String getSessionId();

	/**
	 * Stores a named attribute in the current user session, replacing the previous value.
	 */
	void bind(String name, Object value);
}
