// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session.ruleset;

import java.util.Date;

/**
 * One firing of a rule.
 */
public class IlrRuleEvent extends IlrExecutionEvent {
	private final IlrRuleInformation ruleInformation;

	public IlrRuleEvent(IlrRuleInformation ruleInformation, Date startDate, Date endDate) {
		super(ruleInformation.getBusinessName(), startDate, endDate);
		this.ruleInformation = ruleInformation;
	}

	public IlrRuleInformation getRuleInformation() {
		return ruleInformation;
	}
}
