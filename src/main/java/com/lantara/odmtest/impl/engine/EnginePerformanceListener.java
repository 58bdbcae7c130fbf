/*
 * Times each rule engine execution and groups the timings by the rule app name current in the
 * session context, so one listener instance serves several rule apps. handleStart starts the timer
 * of that app's PerformanceData, creating the entry on first use, and handleEnd or handleException
 * stops it. handleRunComplete logs a title and then one statistics report per rule app. It also
 * writes each report to a text file in the output directory when trace data writing is enabled.
 * reset empties the map so the next run starts from nothing.
 */
package com.lantara.odmtest.impl.engine;

import com.lantara.odmtest.api.engine.EngineExecutionListener;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;
import com.lantara.odmtest.api.engine.RuleExecutionResponse;
import com.lantara.odmtest.impl.core.TestSessionContext;
import com.lantara.odmtest.impl.util.LogUtil;
import com.lantara.odmtest.impl.util.PerformanceData;
import com.lantara.odmtest.impl.util.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class EnginePerformanceListener implements
		EngineExecutionListener {
	
	public final static Logger LOGGER = Logger.getLogger(EnginePerformanceListener.class.getName());

	/**
	 * Raw map from rule app name to PerformanceData; it stays null until the first handleStart.
	 */
	private Map performanceMap; //map Ruleapp name with perf data -- so listener doesn't have to be refreshed per ruleapp

	public void handleStart(RuleExecutionRequest request) {
		LOGGER.finest("EnginePerformanceListener::handleStart");		
		// Creates the map lazily, then looks up or creates the entry for the current rule app, so
		// repeated executions of one app accumulate in the same PerformanceData.
		if(performanceMap == null) this.performanceMap = new HashMap();
		PerformanceData perfData = null;
		String ruleAppName = TestSessionContext.INSTANCE.getRuleAppName();
		perfData = (PerformanceData) this.performanceMap.get(ruleAppName);
		if(perfData == null) {
			perfData = new PerformanceData(false);
			this.performanceMap.put(ruleAppName, perfData);
		}
		perfData.start();
	}
	
	public void handleEnd(RuleExecutionResponse response) {
		LOGGER.finest("EnginePerformanceListener::handleEnd");
		PerformanceData perfData = null;
		String ruleAppName = TestSessionContext.INSTANCE.getRuleAppName();
		// Expects handleStart to have created the entry under the same name; the app name is read
		// again from the context rather than passed along, so it must not change between start and
		// end.
		perfData = (PerformanceData) this.performanceMap.get(ruleAppName);
		perfData.end();
	}
	
	public void handleException(RuleExecutionRequest request, Exception e) {
		PerformanceData perfData = null;
		String ruleAppName = TestSessionContext.INSTANCE.getRuleAppName();
		perfData = (PerformanceData) this.performanceMap.get(ruleAppName);
		perfData.end();
	}
	
	public void handleRunComplete() {
		// generate perf stats report
		if(this.performanceMap == null) return;
		StringBuffer buff = new StringBuffer();
		LogUtil.appendTitle("PERFORMANCE STATS", buff);
		LOGGER.info(buff.toString());
		// Reports come out in HashMap key order, not in the order the rule apps ran.
		Set keys = this.performanceMap.keySet();
		for(Iterator i=keys.iterator(); i.hasNext();) {
			String ruleAppName = (String) i.next();
			generateReport(ruleAppName);
		}
	}
	
	@Override
	public void reset() {
		if(this.performanceMap == null) return;
		this.performanceMap.clear();		
	}

	private void generateReport(String ruleAppName) {
		PerformanceData perfData = (PerformanceData) this.performanceMap.get(ruleAppName);
		String report = getPerformanceStatsReport(perfData, ruleAppName);
		LOGGER.info(report);
		// The report is always logged; the file, named like "_myApp - perf report.txt" for app
		// myApp, is written only when trace writing is on and an output directory is set.
		boolean writeTrace = TestSessionContext.INSTANCE.getProperties().isWriteTraceData();
		if(writeTrace) {
			File outputDirFile = TestSessionContext.INSTANCE.getProperties().getOutputDir();
			if(outputDirFile == null) return;
			Util.writeToFile("_" + ruleAppName + " - perf report.txt", outputDirFile.getAbsolutePath(), report);
		}		
	}
	
	/**
	 * Builds the multi-line report; each label is padded to a 47-character column by formatCol,
	 * and values keep at most two decimals, so 12.3456 prints as 12.35.
	 */
	private static String getPerformanceStatsReport(PerformanceData perfData, String ruleApp) {
		DecimalFormat formatter = new DecimalFormat("#.##"); 
		StringBuffer buff = new StringBuffer();
		LogUtil.appendHeader("Rules Performance for " + ruleApp, buff);
		LogUtil.appendNewLine(buff);
		print(formatCol("Number of Rule Engine Invocations", 47) + perfData.getPerformanceRawNumbers().size(), buff);
		print(formatCol("Total Rule Execution Time", 47) + formatter.format(perfData.total()) + " ms", buff);
		print(formatCol("Min", 47) + formatter.format(perfData.min()) + " ms", buff);
		print(formatCol("Max", 47) + formatter.format(perfData.max()) + " ms", buff);
		print(formatCol("Average", 47) + formatter.format(perfData.average()) + " ms", buff);
		print(formatCol("Standard Deviation", 47) + formatter.format(perfData.standardDeviation()), buff);
		// A negative result from these averages is shown as n/a instead of a number.
		print(formatCol("Average after excluding extremes", 47) + (perfData.averageWithoutExtremes() >= 0 
				? formatter.format(perfData.averageWithoutExtremes()) + " ms" : "n/a"), buff);
		print(formatCol("Average after excluding 1-sigma outliers", 47) + (perfData.averageWithoutOutliers(1) >= 0 
				? formatter.format(perfData.averageWithoutOutliers(1)) + " ms" : "n/a"), buff);
		print(formatCol("Average after excluding 2-sigma outliers", 47) + (perfData.averageWithoutOutliers(2) >= 0 
				? formatter.format(perfData.averageWithoutOutliers(2)) + " ms" : "n/a"), buff);
		print(formatCol("Average after excluding 3-sigma outliers", 47) + (perfData.averageWithoutOutliers(3) >= 0 
				? formatter.format(perfData.averageWithoutOutliers(3)) + " ms" : "n/a"), buff);
		return buff.toString();
	}

	private static void print(String buff, StringBuffer all) {
		all.append(buff).append(LogUtil.newline);		
	}

	/**
	 * Pads the title with dots up to size characters and appends ": "; for "Min" and 47 that gives
	 * 44 dots. A title longer than size gets no dots, because diff is negative and the loop does
	 * not run.
	 */
	private static String formatCol(String title, int size) {
		StringBuilder buff = new StringBuilder();
		int diff = size - title.length();
		buff.append(title);
		for(int i = 0; i< diff; i++) {
			buff.append(".");
		}
		buff.append(": ");
		return buff.toString();		
	}
}
