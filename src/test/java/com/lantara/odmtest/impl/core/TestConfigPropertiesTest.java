/*
 * Checks how TestConfigProperties reads its settings: default values, which spellings switch a
 * boolean, and how trace files imply error files. It also checks that a session whose properties
 * file is missing still runs on defaults.
 */
package com.lantara.odmtest.impl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantara.odmtest.ApprovalRules;
import com.lantara.odmtest.api.core.RuleTestSessionConfig;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class TestConfigPropertiesTest {

	@RuleTestSessionConfig(properties = "nowhere.properties")
	public static class UnconfiguredRules extends ApprovalRules {
	}

	/**
	 * Always sets output.dir, then reads the arguments as key, value pairs; an odd count makes
	 * keysAndValues[i + 1] run past the end and throw.
	 */
	private static TestConfigProperties config(String... keysAndValues) {
		Properties properties = new Properties();
		properties.setProperty("output.dir", "target/odmtest-config");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new TestConfigProperties(properties);
	}

	@Test
	public void booleansTakeOnlyTheValueOppositeTheDefault() {
		// TRUE switches trace files on, so case is ignored, while yes leaves the default off.
		assertTrue(config("write.trace.files", "TRUE").isWriteTraceData());
		assertFalse(config("write.trace.files", "yes").isWriteTraceData());
		// Trace files turn error files on as well, unless write.error.files is explicitly false,
		// in any letter case.
		assertTrue(config("write.trace.files", "true").isWriteErrorData());
		assertFalse(config("write.trace.files", "true", "write.error.files", "False").isWriteErrorData());
		assertTrue(config("write.error.files", "true").isWriteErrorData());
		// The configured output directory is expected to exist once it is asked for.
		assertTrue(config("write.error.files", "true").getOutputDir().isDirectory());
	}

	@Test
	public void defaults() {
		TestConfigProperties config = new TestConfigProperties(new Properties());

		assertEquals("data/report", config.getOutputDirName());
		assertFalse(config.isWriteTraceData() || config.isWriteErrorData() || config.isHistogramReportEnabled()
				|| config.isCoverageReportEnabled() || config.isPerformanceReportEnabled());
		assertTrue(config.isTraceParameterFormatJSON());
		assertFalse(config("trace.format", "xml").isTraceParameterFormatJSON());
		assertEquals(15, config.getHistogramSize());
	}

	@Test
	public void missingPropertiesFileFallsBackToDefaults() {
		// The named file does not exist; the run must still pass, and the session then holds
		// default values.
		Result result = JUnitCore.runClasses(UnconfiguredRules.class);

		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		assertEquals("data/report", TestSessionContext.INSTANCE.getProperties().getOutputDirName());
		assertFalse(TestSessionContext.INSTANCE.getProperties().isWriteTraceData());
	}
}
