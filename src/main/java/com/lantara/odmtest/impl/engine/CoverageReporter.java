/*
 * Builds a comma-separated coverage report for one rule application from a RuleAppCoverage and
 * writes it to the session output directory. generateCsvCoverageReport first lists fired rules,
 * each with the distinct tests that hit it. It then lists unfired rules and the overall totals.
 * Last, it walks the RulePackage tree from buildRootPackage through the recursive
 * generatePackageStats to add one row per package. The caller passes the returned text to
 * writeToFile, which names the file after the rule application.
 */
package com.lantara.odmtest.impl.engine;

import com.lantara.odmtest.impl.core.TestSessionContext;
import com.lantara.odmtest.impl.util.Util;

import ilog.rules.res.session.ruleset.IlrRuleInformation;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Set;

class CoverageReporter {
	final RuleCoverageListener listener;

	CoverageReporter(RuleCoverageListener l) {
		listener=l;
	}
	
	final String generateCsvCoverageReport(final RuleAppCoverage coverage) {
		final Set<IlrRuleInformation> untestedRules = coverage.nonFiredRules();
		final Set<IlrRuleInformation> testedRules = coverage.firedRules();
		final StringBuilder sb = new StringBuilder();
		int counter = 0;
		// Each rule in the coverage map falls in exactly one of the two sets, split on firedCount
		// being zero or not, so the sum is the number of known rules.
		int numTestedRules = testedRules.size();
		int numUntestedRules = untestedRules.size();
		int numTotalRules = numTestedRules + numUntestedRules;
		int ruleCounter;
		
		sb.append("\n,************* TESTED RULES ****************");
		
		// The sets come back as HashSets, so these rows follow hash order, not name order.
		for (final IlrRuleInformation rule : testedRules) {
			
			String ruleName = rule.getBusinessName();
			++counter;
			ruleCounter = 0;
			// The count printed below is the number of distinct test names recorded for the rule,
			// not how often it fired; a rule fired five times by one test shows "(1 time)".
			Set<String> ruleTests = coverage.getTestsForRule(rule);
			sb.append("\n")
				.append(counter)
				.append("., RULE: ")
				.append(quoteString(ruleName))
				.append(" is covered (")
				.append(ruleTests.size())
				.append(" time")
				.append(ruleTests.size() > 1 ? "s" : "")
				.append(") in test scenarios:")
				.append(RuleCoverageListener.NL);
			for (final String testName : ruleTests) {
				++ruleCounter;
				sb.append("\t,")
					.append(ruleCounter)
					.append(".,")
					.append(quoteString(testName))
					.append(RuleCoverageListener.NL);
			}
		}

		counter = 0;
		
		if (untestedRules.size() > 0) {
			sb.append("\n,************* UNTESTED RULES ****************");
			for (final IlrRuleInformation rule : untestedRules) {
				String ruleName = rule.getBusinessName();
				++counter;
				sb.append("\n\t")
					.append(String.format("%3d", counter))
					.append(".,")
					.append(quoteString(ruleName));
			}
		}
		
		final NumberFormat percentFormat = new DecimalFormat("#0.00");
		sb.append("\n\n,************* STATS ****************");
		sb.append("\n\t,").append("Total number of Rules:\t,").append(numTotalRules);
		sb.append("\n\t,").append("Number of rules tested:\t,").append(numTestedRules);
		sb.append("\n\t,").append("Number of rules not tested:\t,").append(numUntestedRules);
		// This is computed before the zero check; with no rules the double division gives NaN
		// instead of throwing, and the else branch keeps that value out of the text.
		double coveragePercentage = numTestedRules*100.0/numTotalRules;
		if (numTotalRules > 0) {
			sb.append("\n\t,").append("Coverage (%):\t\t,").append(percentFormat.format(coveragePercentage)).append("%");
		}
		else {
			sb.append("\n\t,").append("Coverage (%):\t\t\t,").append("UNDEFINED");
		}
		sb.append("\n\n,************* RULE PACKAGE STATS ****************");
		sb.append("\n,Package,Rules Tested,Total Rules, Coverage(%)");
		// Rules for which buildRootPackage finds no leaf package are not counted in any package
		// row, ROOT included.
		RulePackage rootPackage = coverage.buildRootPackage();
		// -1 for no maximum depth
		generatePackageStats(rootPackage, sb, -1);
		
		return sb.toString();
		
	}	

	private void generatePackageStats(RulePackage myPackage, StringBuilder sb, int maxLevel) {
		final NumberFormat percentFormat = new DecimalFormat("#0.00");
		// A package's counts already include all of its descendants, because RulePackage
		// increments propagate up to the root, so the ROOT row totals every rule placed in a
		// package.
		int numPackageRules = myPackage.getNumberOfTestedRules() + myPackage.getNumberOfUntestedRules();
		// Seven spaces per level, so a level-2 package gets fourteen spaces before its name.
		StringBuilder padding = new StringBuilder("");
		// indent according to the package depth
		for (int i=0; i<myPackage.level; i++) {
			padding.append("       ");
		}
		// Packages with no rules print no row, but their subpackages are still visited below.
		if (numPackageRules > 0) {
			sb.append("\n\t,\t").append(padding).append(myPackage.name)
			.append(":,").append(myPackage.getNumberOfTestedRules())
			.append(",").append(numPackageRules)
			.append(",").append(percentFormat.format(myPackage.getNumberOfTestedRules()*100.0 / numPackageRules)).append("%");
		}
		// a negative maxLevel means there is no depth limit for this coverage report
		if (myPackage.level < maxLevel || maxLevel < 0) {
			for (final RulePackage subPackage : (ArrayList<RulePackage>) myPackage.subPackages) {
				generatePackageStats(subPackage, sb, maxLevel);
			}
		}
	}
	
	private String quoteString(final String inputString) {
		// Quoting keeps a comma inside a rule or test name within one CSV cell.
		return new StringBuilder("\"").append(inputString).append("\"").toString();	
	}
	
    final File writeToFile(final String content, final String ruleAppName) throws IOException {
   	
		// For a rule application named "Pricing" this gives "_Pricing - rule coverage report.csv"
		// in the configured output directory.
		final String fileName = new StringBuilder("_").append(ruleAppName).append(" - rule coverage report.csv").toString();
		
		return Util.writeToFile(fileName, TestSessionContext.INSTANCE.getProperties().getOutputDir().getAbsolutePath(), content);
    }	
}
