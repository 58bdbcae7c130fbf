// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session.ruleset;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A task of the ruleset, holding the events of the rules that fired in it.
 */
public class IlrTaskEvent extends IlrExecutionEvent {
	private final IlrTaskInformation taskInformation;
	private final List<IlrExecutionEvent> subExecutionEvents = new ArrayList<IlrExecutionEvent>();

	public IlrTaskEvent(IlrTaskInformation taskInformation, Date startDate) {
		super(taskInformation.getBusinessName(), startDate, startDate);
		this.taskInformation = taskInformation;
	}

	public IlrTaskInformation getTaskInformation() {
		return taskInformation;
	}

	public List<IlrExecutionEvent> getSubExecutionEvents() {
		return subExecutionEvents;
	}

	/**
	 * The task ends with its last fired rule, or at its start when none fired.
	 */
	@Override
	public Date getEndDate() {
		return subExecutionEvents.isEmpty() ? getStartDate()
				: subExecutionEvents.get(subExecutionEvents.size() - 1).getEndDate();
	}
}
