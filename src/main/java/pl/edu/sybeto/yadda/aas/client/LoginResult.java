package pl.edu.sybeto.yadda.aas.client;

import java.util.Collections;
import java.util.List;

import org.opensaml.lite.xacml.ctx.DecisionType;

import pl.edu.sybeto.yadda.service2.aas.AAError;

/**
 * Outcome of a login: the decision and the errors met on the way.
 */
public class LoginResult {

	private final DecisionType.DECISION decision;

	private final List<AAError> errors;

	/**
	 * @param decision the decision of the login
	 * @param errors errors met, null for none
	 */
	public LoginResult(DecisionType.DECISION decision, List<AAError> errors) {
		this.decision = decision;
		this.errors = errors != null ? errors : Collections.<AAError>emptyList();
	}

	/**
	 * @return the decision of the login
	 */
	public DecisionType.DECISION getDecition() {
		return decision;
	}

	/**
	 * @return the errors met, never null
	 */
	public List<AAError> getErrors() {
		return errors;
	}
}
