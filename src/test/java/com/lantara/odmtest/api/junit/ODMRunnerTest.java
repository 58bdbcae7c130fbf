/*
 * Runs ApprovalRules or CondensedRules through ODMRunner via JUnitCore, then checks the exact text
 * of the trace files and reports the run wrote. A handler on the engine logger shows that reports
 * are also logged unchanged.
 */
package com.lantara.odmtest.api.junit;

import static com.lantara.odmtest.ApprovalRules.readOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantara.odmtest.ApprovalRules;
import com.lantara.odmtest.api.core.AbstractODMTest;
import com.lantara.odmtest.api.core.RuleAppPath;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;

/**
 * Rule tests run through ODMRunner with src/test/resources/ruletesting.properties: trace files and
 * every report on.
 */
public class ODMRunnerTest {
	/**
	 * Held in a static field so the logger, and the handler attached to it, stays reachable;
	 * records from loggers below this name also reach the handler through their parents.
	 */
	private static final Logger ENGINE_LOG = Logger.getLogger("com.lantara.odmtest.impl.engine");
	private static final String CLASS_DIR = "com.lantara.odmtest.ApprovalRules";

	@RuleAppPath("/limits/condensed")
	@RunWith(ODMRunner.class)
	public static class CondensedRules extends AbstractODMTest {
		@Test
		public void firesFirstRule() {
			RuleExecutionRequest request = new RuleExecutionRequest();
			request.setInputParameter("n", 1);
			assertTrue(executeRules(request).hasRuleFired("check.rule1"));
		}
	}

	private final List<String> logged = new ArrayList<String>();
	/**
	 * Keeps only the raw message, so a report logged as a single record compares equal to the
	 * file's text.
	 */
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			logged.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@Before
	public void captureEngineLog() {
		ENGINE_LOG.addHandler(handler);
	}

	/**
	 * Each test instance has its own handler; removing it stops handlers piling up on the static
	 * logger and feeding stale lists.
	 */
	@After
	public void releaseEngineLog() {
		ENGINE_LOG.removeHandler(handler);
	}

	private static void run(Class<?> ruleTest) {
		Result result = JUnitCore.runClasses(ruleTest);
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		assertEquals(1, result.getRunCount());
	}

	@Test
	public void runsRuleTest() {
		run(ApprovalRules.class);
	}

	@Test
	public void writesParameterAndRuleTraceFiles() throws Exception {
		run(ApprovalRules.class);

		String borrower = readOutput(CLASS_DIR, "approvesAdult - borrower.json");
		// (?s) lets .* span lines; the file is expected to hold a JSON object whose top-level key
		// is the parameter name, wrapping the bean's fields.
		assertTrue(borrower, borrower.matches("(?s)\\{\\s*\"borrower\": \\{.*\"age\": 30,.*\\}\\s*\\}"));
		assertTrue(readOutput(CLASS_DIR, "approvesAdult - rate.json").contains("\"rate\": 4.5"));
		String rules = readOutput(CLASS_DIR, "approvesAdult - RULETRACE.txt");
		// Rules are listed under their task headings, numbered on across tasks (1, then 2 and 3),
		// with a time in ms on each line.
		assertTrue(rules, rules.matches("(?s).*Rules Fired:.*\nTASK-->validation \\(\\d+ ms\\)\n +1\\. validation\\.adult \\(\\d+ ms\\)\n"
				+ "TASK-->pricing \\(\\d+ ms\\)\n +2\\. pricing\\.standardRate \\(\\d+ ms\\)\n +3\\. summary \\(\\d+ ms\\)\n"));
	}

	@Test
	public void reportsHistogram() throws Exception {
		run(ApprovalRules.class);

		String histogram = readOutput("__loan_approval - histogram report.txt");
		assertTrue(logged.contains(histogram));
		// Three of five rules fired (validation.adult, pricing.standardRate, summary), so 3 / 5 =
		// 60.0%.
		assertTrue(histogram, histogram.contains("Test coverage: 60.0% for ruleset /loan/approval"));
		assertTrue(histogram, histogram.matches("(?s).*\n +1\\. \u25a0{15}\u2551pricing\\.standardRate \\(1 times, \\d+ ms\\)\n.*"));
		assertTrue(histogram, histogram.contains("Rules not exercised: 2 of 5 (40.00%)"));
		assertTrue(histogram, histogram.contains("\n     1. pricing.highRisk\n     2. validation.minimumAge\n"));
	}

	@Test
	public void condensesUntestedRulesInHistogram() throws Exception {
		run(CondensedRules.class);

		String histogram = readOutput("__limits_condensed - histogram report.txt");
		// Names ending in a number are shown as prefix and number. check.rule's numbers 2, 3, 5,
		// 10, 11 and 12 share one line numbered 2-7 (six rules), with consecutive runs written as
		// a:b.
		assertTrue(histogram, histogram.contains("\n     1. check.noNumber\n   2-7. check.rule 2:3, 5, 10:12\n"
				+ "     8. more.rule 4\n     9. other.rule_7\n"));
	}

	@Test
	public void reportsCoverageAsCsv() throws Exception {
		run(ApprovalRules.class);

		String csv = readOutput("__loan_approval - rule coverage report.csv");
		assertTrue(csv, csv.contains("RULE: \"pricing.standardRate\" is covered (1 time) in test scenarios:"
				+ System.lineSeparator() + "\t,1.,\"ApprovalRules.approvesAdult\""));
		// If either heading is missing, indexOf gives -1 and substring throws, failing the test
		// with an exception rather than an assertion message.
		String untested = csv.substring(csv.indexOf("UNTESTED RULES"), csv.indexOf("STATS"));
		assertTrue(untested, untested.contains(".,\"pricing.highRisk\"") && untested.contains(".,\"validation.minimumAge\""));
		assertTrue(csv, csv.contains("Total number of Rules:\t,5\n\t,Number of rules tested:\t,3\n\t,Number of rules not tested:\t,2"
				+ "\n\t,Coverage (%):\t\t,60.00%"));
		// ROOT's counts are its task rows summed: 1 + 1 tested of 2 + 2 rules, 50.00%.
		assertTrue(csv, csv.contains("\n\t,\tROOT:,2,4,50.00%\n\t,\t       pricing:,1,2,50.00%\n\t,\t       validation:,1,2,50.00%"));
	}

	@Test
	public void reportsPerformance() throws Exception {
		run(ApprovalRules.class);

		String report = readOutput("__loan_approval - perf report.txt");
		assertTrue(logged.contains(report));
		assertTrue(report, report.matches("(?s).*Rules Performance for /loan/approval.*\nNumber of Rule Engine Invocations\\.{14}: 1\n.*"));
	}
}
