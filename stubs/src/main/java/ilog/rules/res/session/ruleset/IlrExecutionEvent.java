// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session.ruleset;

import java.util.Date;

public class IlrExecutionEvent {
	private final String name;
	private final Date startDate;
	private final Date endDate;

	IlrExecutionEvent(String name, Date startDate, Date endDate) {
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getName() {
		return name;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
