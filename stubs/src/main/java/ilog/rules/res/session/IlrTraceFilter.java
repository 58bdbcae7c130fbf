// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session;

/**
 * What an execution trace holds. This stand-in always traces in full, so the filter keeps nothing.
 */
public class IlrTraceFilter {
	public void setInfoAllFilters(Boolean infoAllFilters) {
	}
}
