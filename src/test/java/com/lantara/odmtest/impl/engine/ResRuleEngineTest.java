/*
 * Drives ResRuleEngine directly with three recording listeners, the middle one throwing on every
 * call. This pins the order in which listeners are notified and shows that one listener's failure
 * stops neither the others nor the execution.
 */
package com.lantara.odmtest.impl.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lantara.odmtest.ApprovalRules;
import com.lantara.odmtest.api.engine.EngineExecutionListener;
import com.lantara.odmtest.api.engine.FailedExecutionTest;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;
import com.lantara.odmtest.api.engine.RuleExecutionResponse;
import com.lantara.odmtest.impl.core.TestSessionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.Description;

public class ResRuleEngineTest {
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Records each call under its name; a failing one then throws.
	 */
	private class Recorder implements EngineExecutionListener {
		private final String name;
		private final boolean failing;

		Recorder(String name, boolean failing) {
			this.name = name;
			this.failing = failing;
		}

		/**
		 * The call is recorded before the throw, so a failing listener's calls still show up in
		 * the list.
		 */
		private void record(String call) {
			calls.add(name + "." + call);
			if (failing) {
				throw new IllegalStateException(call);
			}
		}

		public void handleStart(RuleExecutionRequest request) {
			record("start");
		}

		public void handleEnd(RuleExecutionResponse response) {
			record("end");
		}

		public void handleException(RuleExecutionRequest request, Exception e) {
			record("exception");
		}

		public void handleRunComplete() {
			record("runComplete");
		}

		public void reset() {
			record("reset");
		}
	}

	private ResRuleEngine engineFor(Class<?> ruleTest) {
		// The class given here is all that differs between the two tests, and it decides whether a
		// deployed or an undeployed ruleset runs.
		TestSessionContext.INSTANCE.setExecutingTestInstanceFromDescription(Description.createTestDescription(ruleTest, "test"));
		ResRuleEngine engine = new ResRuleEngine();
		engine.addListener(new Recorder("A", false));
		engine.addListener(new Recorder("B", true));
		engine.addListener(new Recorder("C", false));
		return engine;
	}

	@Test
	public void startsInReverseAndEndsInOrderPastAFailingListener() {
		ResRuleEngine engine = engineFor(ApprovalRules.class);

		assertNotNull(engine.executeRules(new RuleExecutionRequest()));

		// Start goes to listeners in reverse order of adding, end goes in order, and B's
		// exceptions stop neither the rest nor the result.
		assertEquals(Arrays.asList("C.start", "B.start", "A.start", "A.end", "B.end", "C.end"), calls);
	}

	@Test
	public void reportsExceptionsInOrderAndResetsOnlyCompletedListeners() {
		ResRuleEngine engine = engineFor(FailedExecutionTest.UndeployedRules.class);

		assertNull(engine.executeRules(new RuleExecutionRequest()));
		// Called by hand, since no runner is involved here.
		engine.notifyRunComplete();

		// runComplete goes in reverse order, and each listener's reset follows it only if
		// runComplete did not throw, so B, which throws, gets no reset.
		assertEquals(Arrays.asList("C.start", "B.start", "A.start", "A.exception", "B.exception", "C.exception",
				"C.runComplete", "C.reset", "B.runComplete", "A.runComplete", "A.reset"), calls);
	}
}
