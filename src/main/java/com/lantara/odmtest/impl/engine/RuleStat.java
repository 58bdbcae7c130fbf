/*
 * Per-rule tally: addCoveringTest adds one firing but records each test name only once, so
 * firedCount can exceed the number of covering tests.
 */
package com.lantara.odmtest.impl.engine;

import ilog.rules.res.session.ruleset.IlrRuleInformation;

import java.util.HashSet;
import java.util.Set;

class RuleStat {
	IlrRuleInformation rule;
	int firedCount;
	private Set executingTestsNames;
	long totalDuration;
	final RuleAppCoverage coverage;
	
	RuleStat(RuleAppCoverage c, IlrRuleInformation r) {
		coverage=c;
		this.firedCount = 0;		
		this.executingTestsNames = new HashSet();
        this.rule = r;
	}
	
	void addCoveringTest(final String testName) {
		executingTestsNames.add(testName);
		firedCount++;
	}
	
	Set getCoveringTests() { 
		return executingTestsNames;
	}
	
}
