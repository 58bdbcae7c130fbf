// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session;

import ilog.rules.res.model.IlrPath;
import ilog.rules.res.session.ruleset.IlrExecutionTrace;

import java.util.Map;

public class IlrSessionResponse {
	private final IlrPath canonicalRulesetPath;
	private final Map<String, Object> outputParameters;
	private final IlrExecutionTrace rulesetExecutionTrace;

	IlrSessionResponse(IlrPath canonicalRulesetPath, Map<String, Object> outputParameters,
			IlrExecutionTrace rulesetExecutionTrace) {
		this.canonicalRulesetPath = canonicalRulesetPath;
		this.outputParameters = outputParameters;
		this.rulesetExecutionTrace = rulesetExecutionTrace;
	}

	public IlrPath getCanonicalRulesetPath() {
		return canonicalRulesetPath;
	}

	public Map<String, Object> getOutputParameters() {
		return outputParameters;
	}

	/**
	 * Null when the request did not enable tracing.
	 */
	public IlrExecutionTrace getRulesetExecutionTrace() {
		return rulesetExecutionTrace;
	}
}
