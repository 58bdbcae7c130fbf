package com.lantara.odmtest.impl.engine;

import com.lantara.odmtest.api.engine.EngineExecutionListener;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;
import com.lantara.odmtest.api.engine.RuleExecutionResponse;
import com.lantara.odmtest.impl.core.TestInstance;
import com.lantara.odmtest.impl.core.TestSessionContext;
import com.lantara.odmtest.impl.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * The RuleCoverageListener is the listener used to calculate rule coverage metrics. It is invoked just before and
 * after each ruleset execution to calculate the rule coverage metrics. The coverage statistics are reported only
 * after all tests cases have run.
 */
public class RuleCoverageListener implements EngineExecutionListener {

	/**
	 * The logger to use to log all the important events
	 */
	public static final Logger LOGGER = Logger.getLogger(RuleCoverageListener.class.getName());
	
	public static final String NL = System.lineSeparator();
	
	/**
	 * This map stores the list of tests that have been run for one Rule Application. Key = rule application name, value = one RuleAppCoverage object
	 */
	private HashMap coverageMap;
	
	public RuleCoverageListener() {
		super();
		// One coverage entry per rule application name; entries build up across every ruleset
		// execution until reset() clears them.
		coverageMap = new HashMap();
	}
	
	/**
	 * @see com.lantara.odmtest.api.engine.EngineExecutionListener#handleStart(com.lantara.odmtest.api.engine.RuleExecutionRequest)
	 */
	@Override
	public void handleStart(RuleExecutionRequest request) {
		LOGGER.finest("RuleCoverageListener::handleStart");
	}
	
	/**
	 * @see EngineExecutionListener#handleEnd(RuleExecutionResponse)
	 */
	@Override
	public void handleEnd(final RuleExecutionResponse response) {
		
		LOGGER.finest("RuleCoverageListener::handleEnd");
		
		// A null response records no coverage for the running test.
		if (response == null) {
			return;
		}
		
		// Note that we know which rule app is invoked from the TestSessionContext field
		final String ruleAppName = TestSessionContext.INSTANCE.getRuleAppName();
		
		// Get this rule application's coverage object for the rule app
		if (coverageMap.get(ruleAppName) == null) {
			// The first response for a rule app seeds its coverage with every rule in that trace's
			// rule table, so rules that never fire still count as untested. Later responses for
			// the same app only add firings.
			coverageMap.put(ruleAppName, new RuleAppCoverage(this, ruleAppName, response.getRulesetExecutionTrace()));
		}
		
		// We know which test case is calling this ruleset, so access it
		final TestInstance executingTestInstance = TestSessionContext.INSTANCE.getExecutingTestInstance();
		// Tests are named "ClassName.methodName". Repeat executions from one test add one name per
		// rule but still raise its fire count each time.
		final String executingTestName = executingTestInstance.getTestClassName() + "." + executingTestInstance.getTestMethodName();
		
		// Ask the RuleAppCoverage object for this rule application to add the rules that have fired with reference to this test
		((RuleAppCoverage) coverageMap.get(ruleAppName)).addCoveredRules(executingTestName, response.getRulesetExecutionTrace());
	}
	
	/* (non-Javadoc)
	 * @see com.lantara.odmtest.api.engine.EngineExecutionListener#handleException(com.lantara.odmtest.api.engine.RuleExecutionRequest, java.lang.Exception)
	 */
	@Override
	public void handleException(RuleExecutionRequest request, Exception t) {
	}

	/**
	 * @see EngineExecutionListener#handleRunComplete()
	 */
	@Override
	public void handleRunComplete() {
		
		// boolean flag for creating report file
		final boolean writeTraceData = TestSessionContext.INSTANCE.getProperties().isWriteTraceData();
		
		/*
		 * Generate the histogram report to log.info
		 */
		if (TestSessionContext.INSTANCE.getProperties().isHistogramReportEnabled()) {
			StringBuffer sb = new StringBuffer();
			LogUtil.appendTitle("COVERAGE STATS", sb);
			LOGGER.info(sb.toString());
			HistogramReporter histoReport = new HistogramReporter(this);
			// Each enabled histogram is always logged, but it is written to a file only when trace
			// data writing is on.
			for (Iterator iterator = coverageMap.keySet().iterator(); iterator.hasNext();) {
				String ruleAppName = (String) iterator.next();
				String histogram = histoReport.generateHistogramReport((RuleAppCoverage) coverageMap.get(ruleAppName));
				try {
					LOGGER.info(histogram);
					if (writeTraceData) {
						histoReport.writeToFile(histogram, ruleAppName);
					}
				} catch (IOException e2) {
					// A write failure for one rule app is printed, and the loop goes on to the
					// next app.
					e2.printStackTrace();
				}			
			}
		}
		
		/*
		 * Generate the coverage stats to file
		 */

		if (writeTraceData && TestSessionContext.INSTANCE.getProperties().isCoverageReportEnabled()) {
			// The CSV report needs both trace data writing and the coverage report setting to be
			// on.
			CoverageReporter coverReport = new CoverageReporter(this);
			for (Iterator iterator = coverageMap.keySet().iterator(); iterator.hasNext();) {
				String ruleAppName = (String) iterator.next();
				final String csvString = coverReport.generateCsvCoverageReport((RuleAppCoverage) coverageMap.get(ruleAppName));
				try {
					coverReport.writeToFile(csvString, ruleAppName);
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
		}
	}
	
	@Override
	public void reset() {
		// Drops all accumulated coverage; the next handleEnd reseeds each rule app from scratch.
		coverageMap.clear();
	}
	
}
