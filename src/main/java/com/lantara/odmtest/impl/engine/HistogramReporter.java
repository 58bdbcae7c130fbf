/*
 * Renders a plain-text coverage histogram for one rule application. The output holds a coverage
 * percentage, one bar per fired rule scaled against the most-fired rule, and a compact list of
 * unfired rules. generateHistogramReport calls toHistogramBar for each RuleStat in business-name
 * order. It then calls printRules, which folds unfired rules that share a name prefix and end in a
 * number into one line of ranges built by getRuleRanges. Bar width comes from the session's
 * histogram size property, and writeToFile saves the text to the output directory.
 */
package com.lantara.odmtest.impl.engine;

import com.lantara.odmtest.impl.core.TestSessionContext;
import com.lantara.odmtest.impl.util.LogUtil;
import com.lantara.odmtest.impl.util.Util;

import ilog.rules.res.session.ruleset.IlrRuleInformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class HistogramReporter {
	final RuleCoverageListener listener;
	
	HistogramReporter(RuleCoverageListener listener) {
		this.listener=listener;
	}

	final String generateHistogramReport(final RuleAppCoverage coverage) {
		final StringBuffer sb = new StringBuffer();
		int allRulesCount = coverage.getAllRules().size();
		Set<IlrRuleInformation> firedRules = coverage.firedRules();
		Set<IlrRuleInformation> nonFiredSet = coverage.nonFiredRules();
		// Unfired rules are copied into a list and sorted by business name so printRules sees
		// rules with the same prefix next to each other; string order puts "Rule10" before
		// "Rule2", which getRuleRanges tolerates because it scans numerically.
		Collection<IlrRuleInformation> nonFiredRules = nonFiredSet.stream().collect(Collectors.toList());
		Collections.sort((List) nonFiredRules, new RuleInformationComparator(listener));
		int firedCount = firedRules.size();
		int notFiredCount = nonFiredRules.size();
		
		// Checked first, so a rule application with no rules at all also takes this branch and
		// reports 0% coverage.
		if (firedCount == 0) {
			print("Number of rules=" + allRulesCount, sb);
			print("PROBLEM! Test Coverage=0% for ruleset " + coverage.ruleAppName, sb);			
		}
		else if (allRulesCount > 0) {
			// firedCount is positive here, so the denominator inside computeCoveragePercent is
			// never zero.
			double coveragePercentage = computeCoveragePercent(firedCount, notFiredCount);
			
			LogUtil.appendHeader("Histogram for "+coverage.ruleAppName, sb).append(RuleCoverageListener.NL);
			
			print("Test coverage: " + coveragePercentage + "% for ruleset " + coverage.ruleAppName , sb);
			int ruleCounter = 0;
				
			int globalMax = coverage.getMaxNumberOfInvocations();
			
			// getRuleStats iterates TreeMap values, so bars come out in business-name order; rules
			// with firedCount 0 are skipped and get no number.
			for (final RuleStat ruleStat : (Collection<RuleStat>) coverage.getRuleStats()) {
				if (ruleStat.firedCount != 0) {
					++ruleCounter;
					// "%6s" right-aligns the "N. " prefix in six characters, so bars line up for
					// counters up to 9999.
					print(String.format("%6s", ruleCounter + ". ") + toHistogramBar(ruleStat.firedCount,globalMax) + ruleStat.rule.getBusinessName() + " (" + ruleStat.firedCount + " times, "+ruleStat.totalDuration+" ms)", sb);
				}
			}
			
			print(LogUtil.appendHeader("Rules Not Covered ", new StringBuffer()).toString(), sb);
			// Uses the truncated percentage, so 66.66% covered prints 33.34% not exercised.
			print("Rules not exercised: " + notFiredCount + " of " + allRulesCount + " ("+String.format("%.2f", 100d - coveragePercentage ) +"%)", sb);
			printRules(nonFiredRules, sb, true);
		} else {
			print("Number of rules=" + allRulesCount, sb);
			print("CONGRATULATIONS! Test Coverage=100% for ruleset " + coverage.ruleAppName, sb);
		}
		
		return sb.toString();
	}

	private String toHistogramBar(int count, int max) {
		final StringBuilder sb = new StringBuilder();
		
		// don't print histograms if desired 
		int numStars = TestSessionContext.INSTANCE.getProperties().getHistogramSize();
		// A size of zero or less returns an empty string, without even the end marker.
		if (numStars <= 0)
			return "";
		
		final String blank = new String(Character.toChars(0x00B7));
		String star = new String(Character.toChars(0x25A0));
		final String lessstar = new String(Character.toChars(0x2591));
		final String ending = new String(Character.toChars(0x2551));

		if (max > 0) {
			// The ceiling acts before the integer division, so the quotient is truncated: count 3,
			// numStars 20, max 7 gives 60/7 = 8 filled and 12 blanks.
			int filled = (int) Math.ceil(((double) count*numStars))/max;

			// This happens when count*numStars is below max, e.g. count 1, numStars 20, max 50
			// gives 0, which is raised to one lighter cell.
			if (filled == 0 && count > 0){
				filled = 1;
				// use the lighter bar character for counts too small to show
				star = lessstar;
			}

			// max is the largest firedCount, so count never exceeds it, blanks stays non-negative
			// and every bar is numStars cells wide plus the end marker.
			int blanks = numStars-filled;
			for (int i=0; i<blanks; i++)
				sb.append(blank);
			for (int i=0; i<filled; i++)
				sb.append(star);
		}
		sb.append(ending);
		return sb.toString();
	}
	
	/**
	 * This method appends the message followed by a line separator
	 * 
	 * @param message
	 *            The message to be added to the running list of messages
	 * @param sb
	 *            The StringBuffer object that collects all the log messages
	 */
	private void print(final String message, final StringBuffer sb) {
		sb.append(message).append(RuleCoverageListener.NL);
	}

	/**
	 * With concise false each rule gets its own numbered line; generateHistogramReport passes
	 * true.
	 */
	private void printRules(final Collection rules, final StringBuffer sb, final boolean concise) {
		int count = 0;
		
		if (!concise) {
			for (final Iterator iterator = rules.iterator(); iterator.hasNext();) {
				final IlrRuleInformation rule = (IlrRuleInformation) iterator.next();
				++count;				
				print(formatCounter(count) + rule.getBusinessName(), sb);
			}
		}
		else {
			// The whole name must be a non-space prefix, optional whitespace, then digits. "Rule
			// 12" gives prefix "Rule" and number 12. The lazy prefix leaves the whole number, so
			// "Rule12" gives "Rule" and 12.
			String ruleInfix = "^(\\S*?)\\s*(\\d+)";
			final Pattern ruleNamePattern = Pattern.compile(ruleInfix);
			// A null currentPrefix means no group is open; ruleInstances holds the open group's
			// numbers and currentStart is the 1-based list position of its first rule.
			String currentPrefix = null;
			ArrayList ruleInstances = new ArrayList();
			int currentStart=0;
			for (final Iterator iterator = rules.iterator(); iterator.hasNext();) {
				final IlrRuleInformation rule = (IlrRuleInformation) iterator.next();
				++count;
				Matcher matcher = ruleNamePattern.matcher(rule.getBusinessName());
				boolean patternMatches = matcher.matches();
				// A group closes when a non-matching name or a different prefix arrives. For the
				// sorted names "Rule1", "Rule2", "Rule3", "Step1", the group closes at Step1,
				// where count is 4 and currentStart is 1, giving "1-3. Rule 1:3".
				if (currentPrefix != null && (!patternMatches || !matcher.group(1).equals(currentPrefix))) {
					// hit a new prefix
					int currentEnd = count-1;
					String counterString = currentEnd + "";
					if (count-currentStart > 1) {
						counterString = currentStart+"-"+currentEnd;
						//print summarized...
						print(formatCounter(counterString) + currentPrefix + " " + getRuleRanges(ruleInstances), sb);
					}
					else {
						// A group of one prints its single position and number, e.g. "4. Step 1".
						print(formatCounter(currentEnd) + currentPrefix + " " + ruleInstances.get(0), sb);
					}
					// reset prefix
					currentPrefix=null;
					// clear rules set
					ruleInstances.clear();
				}
				if (patternMatches) {
					// the prefix + number pattern has been found so just store the name part and add the number to the array.
					String thisRuleName = matcher.group(1);
					int thisRuleIndex = Integer.parseInt(matcher.group(2));
					if (currentPrefix==null) {
						currentStart=count;
						currentPrefix = thisRuleName;
					}
					ruleInstances.add(thisRuleIndex);
					// on the last rule
					if (count >= rules.size()) {
						String counterString = count + "";
						if (count-currentStart > 0) {
							counterString = currentStart+"-"+count;
							currentPrefix += "_" + getRuleRanges(ruleInstances);
						}
						else {
							currentPrefix += "_" + ruleInstances.get(0);
						}
						//print summarized...
						print(formatCounter(counterString) + currentPrefix, sb);
					}
				}
				else {
					// Names without a trailing number print unchanged at their own position.
					print(formatCounter(count) + rule.getBusinessName(), sb);
				}
			}
		}
	}
	/**
	 * Collapses the numbers into ascending comma-separated runs by testing every integer from the
	 * smallest to the largest value: [5, 1, 2, 3] gives "1:3, 5". Duplicates count once, and the
	 * work grows with the gap between the smallest and largest value, not with the list size.
	 */
	private String getRuleRanges(ArrayList ruleInstances) {
		StringBuffer sb = new StringBuffer();
		int first = Integer.MAX_VALUE;
		int last = 0;
		for (final Iterator iterator = ruleInstances.iterator(); iterator.hasNext();) {
			int thisRuleIndex = ((Integer) iterator.next()).intValue();
			if (thisRuleIndex < first)
				first = thisRuleIndex;
			if (thisRuleIndex > last)
				last = thisRuleIndex;
		}
		
		int currentStart=-1;
		int currentEnd = -1;
		for (int i=first; i<=last; i++) {
			boolean hasThisNumber = ruleInstances.contains(i);
			if (hasThisNumber) {
				if (currentStart==-1) {
					currentStart = i;
					currentEnd = i;
				}
				else {
					currentEnd = i;
				}
				// The largest value has no following gap to close its run, so the run is written
				// here.
				if (i==last) 
					// print last one
					if (currentStart != -1) {
						if (sb.length()>0)
							sb.append(", ");
						if (currentEnd>currentStart)
							sb.append(currentStart+":"+currentEnd);
						else
							sb.append(currentStart);
					}
			}
			else {
				// A missing number ends the open run; a run of one is written as a single number.
				if (currentStart >= 0) {
					// in a range
					if (sb.length()>0)
						sb.append(", ");
					if (currentEnd>currentStart)
						sb.append(currentStart+":"+currentEnd);
					else
						sb.append(currentStart);
					// reset range
					currentStart = -1;
				}
			}
		}
		return sb.toString();
	}
	
	private double computeCoveragePercent(int numTested, int numUntested) {
		// Two fired and one unfired gives 100 - 33.333... = 66.666...; times 100 cast to int is
		// 6666, so 66.66, truncated rather than rounded.
		double p = 100d - (double) numUntested / (numTested + numUntested) * 100;
    	/*
    	 * Truncate this number to 2 decimals
    	 */
    	return ( (int) (p * 100) ) /100d; 
	}

	private String formatCounter(final String counterVal) {
		// "%8s" right-aligns ranges such as "1-3. " in eight characters; longer values are not
		// cut.
		return String.format("%8s", counterVal + ". ");
	}

	private String formatCounter(final int counterVal) {
		// Same eight-character alignment for plain positions such as "12. ".
		return String.format("%8s", counterVal + ". ");
	}

    final File writeToFile(final String content, final String ruleAppName) throws IOException {
    	
		// For a rule application named "Pricing" this gives "_Pricing - histogram report.txt".
		final String fileName = new StringBuilder("_").append(ruleAppName).append(" - histogram report.txt").toString();
		
		return Util.writeToFile(fileName, TestSessionContext.INSTANCE.getProperties().getOutputDir().getAbsolutePath(), content);
    }	
	
}
