/*
 * Orders IlrRuleInformation objects by the natural String order of their business names, for both
 * RuleAppCoverage's TreeMap and HistogramReporter's sort of unfired rules.
 */
package com.lantara.odmtest.impl.engine;

import ilog.rules.res.session.ruleset.IlrRuleInformation;

import java.util.Comparator;

class RuleInformationComparator implements Comparator {
	final RuleCoverageListener listener;
	
	RuleInformationComparator(RuleCoverageListener listener) {
		this.listener=listener;
	}
	
	public int compare(final IlrRuleInformation o1, final IlrRuleInformation o2) {
		return o1.getBusinessName().compareTo(o2.getBusinessName());
	}
	@Override
	public int compare(Object o1, Object o2) {
		return compare((IlrRuleInformation) o1, (IlrRuleInformation) o2);
	}
}
