// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session.ruleset;

import java.util.List;
import java.util.Map;

public class IlrExecutionTrace {
	private final List<IlrExecutionEvent> executionEvents;
	private final Map<String, IlrRuleInformation> rules;

	public IlrExecutionTrace(List<IlrExecutionEvent> executionEvents, Map<String, IlrRuleInformation> rules) {
		this.executionEvents = executionEvents;
		this.rules = rules;
	}

	public List<IlrExecutionEvent> getExecutionEvents() {
		return executionEvents;
	}

	/**
	 * Every rule of the ruleset by name, fired or not.
	 */
	public Map<String, IlrRuleInformation> getRules() {
		return rules;
	}
}
