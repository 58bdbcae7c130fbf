/*
 * Holds the coverage state of one rule application as a RuleStat per rule, in a TreeMap ordered by
 * business name. The constructor seeds an entry for each rule in the trace it receives, so rules
 * that never fire are still known. addCoveredRules then walks each later trace's event tree and
 * records, for each fired rule, the test name, the firing count and the duration. The reporters
 * read this back through the fired and unfired sets, getRuleStats, getTestsForRule and the package
 * tree from buildRootPackage.
 */
package com.lantara.odmtest.impl.engine;

import com.lantara.odmtest.impl.util.Util;

import ilog.rules.res.session.ruleset.IlrExecutionEvent;
import ilog.rules.res.session.ruleset.IlrExecutionTrace;
import ilog.rules.res.session.ruleset.IlrRuleEvent;
import ilog.rules.res.session.ruleset.IlrRuleInformation;
import ilog.rules.res.session.ruleset.IlrTaskEvent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class RuleAppCoverage {
	String ruleAppName;
	private SortedMap ruleStatMap;
	final RuleCoverageListener listener;
	
	
	RuleAppCoverage(RuleCoverageListener listener, String ruleAppName, IlrExecutionTrace trace) {
		this.listener = listener;	
		this.ruleAppName=ruleAppName;
		// Keyed through the comparator, so two rule objects with the same business name share one
		// entry.
		ruleStatMap = new TreeMap(new RuleInformationComparator(listener));
		// With a null trace the map starts empty and entries appear only as rules fire.
		if (trace==null)
			return;
		for (final IlrRuleInformation rule : (Collection<IlrRuleInformation>) (Collection) trace.getRules().values()) {
			createRuleStat(rule);
		}
	}
	
	Collection getRuleStats() {
		return ruleStatMap.values();
	}
	
	private RuleStat findOrCreateRuleStat(IlrRuleInformation rule) {
		// A fired rule that was not in the seed trace gets a new entry here, so getAllRules can
		// grow between calls.
		RuleStat ret = (RuleStat) ruleStatMap.get(rule);
		if (ret==null) {
			ret = createRuleStat(rule);
		}
		return ret;
	}
	
	private RuleStat createRuleStat(IlrRuleInformation rule) {
		RuleStat ret = new RuleStat(this,rule);
		ruleStatMap.put(rule, ret);
		return ret;
	}
	
	/*
	 * Add the rules from this list to the running list of rules that have been covered by 
	 * some test or other.
	 */
	void addCoveredRules(final String currentTestName, final IlrExecutionTrace trace) {
		// If either the test name or the trace is null, nothing is recorded.
		if (currentTestName == null || trace==null) {
			return;
		}
		else {
			addFiredRuleStats(trace.getExecutionEvents(), currentTestName);
		}
	}
	
	private void addFiredRuleStats(List events, String currentTestName) {
		if (events==null)
			return;
		for (final Iterator iterator = events.iterator(); iterator.hasNext();) {
			IlrExecutionEvent event = (IlrExecutionEvent) iterator.next();
			// Measured in milliseconds for every event, but only rule events add it to a total.
			long ruleDuration = event.getEndDate().getTime() - event.getStartDate().getTime();
			if (event instanceof IlrRuleEvent) {
				IlrRuleEvent ruleEvent = (IlrRuleEvent) event;
				IlrRuleInformation rule = ruleEvent.getRuleInformation();
				RuleStat ruleStat = findOrCreateRuleStat(rule);
				ruleStat.totalDuration+=ruleDuration;
				// firedCount rises once per rule event while the test set keeps each name once, so
				// a rule fired three times by one test has firedCount 3 and one covering test.
				ruleStat.addCoveringTest(currentTestName);
			}
			else {
				// Any event that is not a rule event is taken as a task, and its nested events are
				// walked recursively so that rules inside nested tasks are counted.
				IlrTaskEvent taskEvent = (IlrTaskEvent) event;
				addFiredRuleStats(taskEvent.getSubExecutionEvents(), currentTestName);
			}
		}
	} 

	Set nonFiredRules() {
		// A new unordered set is built on each call from the current counts.
		Set<IlrRuleInformation> result = new HashSet<IlrRuleInformation>();
		for (RuleStat ruleStat : (Collection<RuleStat>) ruleStatMap.values()) {
			if (ruleStat.firedCount == 0)
				result.add(ruleStat.rule);
		}
		return result;
	}

	Set firedRules() {
		Set<IlrRuleInformation> result = new HashSet<IlrRuleInformation>();
		for (final RuleStat ruleStat : (Collection<RuleStat>) ruleStatMap.values()) {
			if (ruleStat.firedCount != 0)
				result.add(ruleStat.rule);
		}
		return result;
	}	
	
	final int getMaxNumberOfInvocations() {
		// Stays 0 when nothing has fired; HistogramReporter uses the result as the full bar
		// length.
		int max=0;
		for (final RuleStat ruleStat : (Collection<RuleStat>) ruleStatMap.values()) {
			if (ruleStat.firedCount != 0 && ruleStat.firedCount > max )
				max= ruleStat.firedCount;
		}
		return max;
	}
	
	Set getAllRules() {
		// Returns the live key view, sorted by business name.
		return ruleStatMap.keySet();
	}
	
	Set getTestsForRule(IlrRuleInformation rule) {
		RuleStat ruleStat = (RuleStat) ruleStatMap.get(rule);
		// A rule with no entry yields null.
		Set ret = null;
		if (ruleStat != null)
			ret = ruleStat.getCoveringTests();
		return ret;
	}
	
	private boolean hasFired(IlrRuleInformation rule) {
		boolean ret = false;
		RuleStat ruleStat = (RuleStat) ruleStatMap.get(rule);
		if (ruleStat != null && ruleStat.firedCount>0)
			ret = true;
		return ret;
	}
	
	RulePackage buildRootPackage() {
		RulePackage root = new RulePackage(listener,RulePackage.rootName, null);
		for (IlrRuleInformation rule : (Set<IlrRuleInformation>) getAllRules()) {
			final String bname = rule.getBusinessName();
			final String[] tokens = bname.split("\\.");
			final String[] packageTokens = Util.removeLast(tokens);
			RulePackage leaf = root.findLeafPackage(packageTokens);
			// A null leaf, which findLeafPackage returns for empty package tokens, leaves the rule
			// out of every package count.
			if (leaf!=null) {
				if (hasFired(rule))
					leaf.incrementTestedRules();
				else
					leaf.incrementUntestedRules();
			}
		}
		return root;
	}
}
