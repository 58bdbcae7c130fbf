/*
 * Launches two nested rule-test classes through JUnitCore and inspects their results: one names a
 * ruleset that is not deployed, the other a path that cannot be parsed. The outer tests check how
 * the library reported each case.
 */
package com.lantara.odmtest.api.engine;

import static com.lantara.odmtest.ApprovalRules.readOutput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantara.odmtest.api.core.AbstractODMTest;
import com.lantara.odmtest.api.core.RuleAppPath;
import com.lantara.odmtest.api.core.RuleTestSessionConfig;
import com.lantara.odmtest.api.junit.ODMRunner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;

/**
 * Run with errorfiles.properties: error files on, trace files off.
 */
public class FailedExecutionTest {

	@RuleAppPath("/loan/undeployed")
	@RuleTestSessionConfig(properties = "errorfiles.properties")
	@RunWith(ODMRunner.class)
	public static class UndeployedRules extends AbstractODMTest {
		@Test
		public void executes() {
			// Passes only if executeRules returns null instead of letting the engine's failure
			// escape as an exception.
			assertNull(executeRules(new RuleExecutionRequest()));
		}
	}

	@RuleAppPath("loan approval")
	@RuleTestSessionConfig(properties = "errorfiles.properties")
	@RunWith(ODMRunner.class)
	public static class BadPathRules extends AbstractODMTest {
		@Test
		public void buildsRequest() {
			// The body cannot fail, so the single failure expected below can only come from the
			// runner rejecting the path.
			new RuleExecutionRequest();
		}
	}

	@Test
	public void undeployedRulesetGivesNullResponseAndExceptionFile() throws Exception {
		Result result = JUnitCore.runClasses(UndeployedRules.class);

		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		// Here the exception file sits directly in the output directory, named from the simple
		// class name and the method.
		String exception = readOutput("UndeployedRules.executes - EXCEPTION.txt");
		assertTrue(exception, exception.contains("Ruleset /loan/undeployed is not deployed"));
	}

	@Test
	public void unparsablePathIsRejected() {
		Result result = JUnitCore.runClasses(BadPathRules.class);

		assertEquals(1, result.getFailureCount());
		assertTrue(result.getFailures().get(0).getMessage().startsWith("Invalid ruleapp path. Original exception: 'loan approval'"));
	}
}
