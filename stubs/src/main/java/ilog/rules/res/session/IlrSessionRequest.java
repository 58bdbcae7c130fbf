// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session;

import ilog.rules.res.model.IlrPath;

import java.util.LinkedHashMap;
import java.util.Map;

public class IlrSessionRequest {
	private IlrPath rulesetPath;
	private boolean traceEnabled;
	private final IlrTraceFilter traceFilter = new IlrTraceFilter();
	private final Map<String, Object> inputParameters = new LinkedHashMap<String, Object>();

	public IlrPath getRulesetPath() {
		return rulesetPath;
	}

	public void setRulesetPath(IlrPath rulesetPath) {
		this.rulesetPath = rulesetPath;
	}

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public void setTraceEnabled(boolean traceEnabled) {
		this.traceEnabled = traceEnabled;
	}

	public IlrTraceFilter getTraceFilter() {
		return traceFilter;
	}

	public Map<String, Object> getInputParameters() {
		return inputParameters;
	}

	public void setInputParameter(String name, Object value) {
		inputParameters.put(name, value);
	}
}
