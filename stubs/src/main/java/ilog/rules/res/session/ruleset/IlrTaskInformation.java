// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session.ruleset;

public class IlrTaskInformation {
	private final String businessName;

	public IlrTaskInformation(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessName() {
		return businessName;
	}
}
