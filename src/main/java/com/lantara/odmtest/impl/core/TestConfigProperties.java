/*
 * Typed, defaulted access to the test framework's configuration properties. Each getter reads one
 * key and falls back to a built-in default, so an empty Properties gives a fully working default
 * configuration. Construction also fixes a per-run output directory stamped with the current
 * minute and creates it only when trace or error files will be written.
 */
package com.lantara.odmtest.impl.core;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

public class TestConfigProperties {

	/* property keys */
	public static String OUTPUT_DIR_KEY = "output.dir";
	public static String WRITE_TRACE_DATA_KEY = "write.trace.files";
	public static String WRITE_ERROR_DATA_KEY = "write.error.files";
	public static String NON_APPLICABLE_RULES_FILE_KEY = "non.applicable.rules.filename";
	public static String IGNORED_RULE_PATTERNS_FILE_KEY = "ignored.rule.patterns.filename";
	public static String TRACE_DATA_DIR_KEY = "trace.data.dir";
	public static String TEST_DATA_DIR_KEY = "test.data.dir";
	public static String REPORT_DIR_KEY = "report.dir";
	public static String DATA_FILES_REGRESSION_TEST_DIR_KEY = "regression.data.dir";
	public static String DATA_FILES_TRIAGE_DIR_KEY = "triage.data.dir";
	public static String WRITE_TRACE_XML_OR_JSON_KEY = "trace.format";
	public static String WRITE_NO_REFERENCES = "write.no.references";
	public static String HISTOGRAM_SIZE = "histogram.bar.size";
	public static String HISTOGRAM_ENABLED = "report.histogram.enabled";
	public static String COVERAGE_ENABLED = "report.coverage.enabled";
	public static String PERFORMANCE_ENABLED ="report.performance.enabled";
	
	/**
	 * Backing properties; every getter reads them directly, so later changes to this object are
	 * visible.
	 */
	private Properties properties;
	/**
	 * Computed once in the constructor, so every caller of getOutputDir in a run shares the same
	 * stamped directory.
	 */
	private File outputDir;

	/**
	 * Encapsulates access, manipulation and defaulting of config data
	 * @param config Properties
	 */
	public TestConfigProperties (Properties config) {
		properties = config;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmm");
		String runDate = formatter.format(Calendar.getInstance().getTime());

		// The constructor reads properties through getters, so the field must be assigned first,
		// as it is above. The path is the output directory name, a slash, then the stamp in
		// yyyyMMdd_HHmm form; two runs started in the same minute share it.
		outputDir = new File(this.getOutputDirName()+ "/" + runDate);
		// Error writing defaults to the trace setting, so enabling only write.trace.files also
		// triggers creation.
		if (this.isWriteTraceData() || this.isWriteErrorData()) {
			outputDir.mkdirs();
		}
	}

	public String getProperty (String key) {
		return properties.getProperty(key);
	}
	
	public String getOutputDirName () {
		return properties.getProperty(OUTPUT_DIR_KEY, "data/report");
	}

	/**
	 * @return File representing the output directory
	 */
	public File getOutputDir() {
		return outputDir;
	}
	
	public String getRegressionTestDir() {
		return properties.getProperty(DATA_FILES_REGRESSION_TEST_DIR_KEY, "src/main/resources/testdata/regressionTest");
	}
	
	public String getTriageTestDir() {
		return properties.getProperty(DATA_FILES_TRIAGE_DIR_KEY, "src/main/resources/testdata/triage");
	}
	
	public String getNonApplicableRulesFile() {
		return properties.getProperty(NON_APPLICABLE_RULES_FILE_KEY, "src/main/resources/NonApplicableRules.txt");
	}
	
	public String getIgnoredRulePatternsFile() {
		return properties.getProperty(IGNORED_RULE_PATTERNS_FILE_KEY, "src/main/resources/IgnoreRulePatterns.txt");
	}
	
	public String getTraceParameterFormat() {
		return properties.getProperty(WRITE_TRACE_XML_OR_JSON_KEY, "JSON");
	}
	
	public boolean isTraceParameterFormatJSON() {
		// Case-insensitive, so "json" or "Json" also select JSON; any other value means a non-JSON
		// format.
		return getTraceParameterFormat().equalsIgnoreCase("JSON");
	}
	
	public boolean writeNoReferences() {
		return getBoolean(WRITE_NO_REFERENCES, false);
	}
	
	public boolean isWriteTraceData () {
		return getBoolean(WRITE_TRACE_DATA_KEY, false);
	}
	
	public boolean isWriteErrorData() {
		// Defaulting to isWriteTraceData means error files follow the trace setting unless
		// write.error.files is given explicitly.
		return getBoolean(WRITE_ERROR_DATA_KEY, isWriteTraceData());
	}
	public String getInputTraceDataDir() {
		return properties.getProperty(TRACE_DATA_DIR_KEY, "src/main/resources/tracedata");
	}
	
	public String getTestDataDir() {
		return properties.getProperty(TEST_DATA_DIR_KEY, "src/main/resources/testdata");
	}
	
	public String getReportDir() {
		return properties.getProperty(REPORT_DIR_KEY, "data/report/coverage");
	}
	
	public int getHistogramSize() {
		// A non-numeric value makes Integer.parseInt throw NumberFormatException; there is no
		// fallback.
		return Integer.parseInt(properties.getProperty(HISTOGRAM_SIZE, "15"));
	}
	
	public boolean isHistogramReportEnabled() {
		return getBoolean(HISTOGRAM_ENABLED, false);
	}
	
	public boolean isCoverageReportEnabled() {
		return getBoolean(COVERAGE_ENABLED, false);
	}
	
	public boolean isPerformanceReportEnabled()     {return getBoolean(PERFORMANCE_ENABLED, false);}
	/**
	 * Only a value opposite to the default can change the result, ignoring case: with def false
	 * only "true" yields true, and with def true only "false" yields false. Any other text, such
	 * as "yes" or "1", leaves the default.
	 */
	private boolean getBoolean(String key, boolean def){
		boolean prop = def;
		String propStr = properties.getProperty(key);
		String matchStr = "TRUE";
		if (def){
			matchStr = "FALSE";
		}
		if (propStr != null && propStr.equalsIgnoreCase(matchStr)){
			prop = new Boolean(propStr);
		}
		return prop;
	}
}
