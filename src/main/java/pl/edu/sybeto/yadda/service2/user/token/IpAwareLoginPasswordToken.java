package pl.edu.sybeto.yadda.service2.user.token;

/**
 * Credentials of a sign-in: login and password, and the client's IP address. Any of them may be null.
 */
public class IpAwareLoginPasswordToken {

	private final String login;

	private final String password;

	private final String ipAddress;

	public IpAwareLoginPasswordToken(String login, String password, String ipAddress) {
		this.login = login;
		this.password = password;
		this.ipAddress = ipAddress;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getIpAddress() {
		return ipAddress;
	}
}
