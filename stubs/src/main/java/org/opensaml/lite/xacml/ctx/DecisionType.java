// Stand-in for outside code that can't be had: the XACML context decision type of the sign-in client library.
package org.opensaml.lite.xacml.ctx;

/**
 * XACML decision of an authorization or authentication request.
 */
public class DecisionType {

	/**
	 * The four XACML decisions.
	 */
	public enum DECISION {
		Permit,
		Deny,
		Indeterminate,
		NotApplicable
	}
}
