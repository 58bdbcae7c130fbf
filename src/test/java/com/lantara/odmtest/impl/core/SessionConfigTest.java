/*
 * Runs ApprovalRules' test under a named properties file and a custom listener class. It then
 * checks the listener's calls in order and that parameters were traced as XML in the configured
 * output directory.
 */
package com.lantara.odmtest.impl.core;

import static com.lantara.odmtest.ApprovalRules.readOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantara.odmtest.ApprovalRules;
import com.lantara.odmtest.api.core.RuleTestSessionConfig;
import com.lantara.odmtest.api.engine.EngineExecutionListener;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;
import com.lantara.odmtest.api.engine.RuleExecutionResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class SessionConfigTest {
	/**
	 * Static because the library creates the listener from its class, leaving the test no instance
	 * to ask. It is never cleared, so the exact list below holds for one run per JVM.
	 */
	static final List<String> CALLS = new ArrayList<String>();

	public static class RecordingListener implements EngineExecutionListener {
		public void handleStart(RuleExecutionRequest request) {
			CALLS.add("start");
		}

		public void handleEnd(RuleExecutionResponse response) {
			// Recording the approved output shows that handleEnd receives the finished response.
			CALLS.add("end " + response.getOutputParam("approved"));
		}

		public void handleException(RuleExecutionRequest request, Exception e) {
			CALLS.add("exception");
		}

		public void handleRunComplete() {
			CALLS.add("runComplete");
		}

		public void reset() {
			CALLS.add("reset");
		}
	}

	@RuleTestSessionConfig(properties = "xmltrace.properties", engineExecutionListenerClasses = RecordingListener.class)
	public static class ConfiguredRules extends ApprovalRules {
	}

	@Test
	public void usesNamedPropertiesAndCustomListener() throws Exception {
		Result result = JUnitCore.runClasses(ConfiguredRules.class);

		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		assertEquals(Arrays.asList("start", "end true", "runComplete", "reset"), CALLS);
		// Trace files go under the canonical class name, which joins a nested class to its outer
		// class with a dot.
		String borrower = readOutput(ConfiguredRules.class.getCanonicalName(), "approvesAdult - borrower.xml");
		assertTrue(borrower, borrower.matches("(?s)<com\\.lantara\\.odmtest\\.Borrower>\\s*<age>30</age>\\s*<score>700</score>\\s*</com\\.lantara\\.odmtest\\.Borrower>"));
		assertTrue(TestSessionContext.INSTANCE.getProperties().getOutputDir().getPath().startsWith("target/odmtest-xml/"));
	}
}
