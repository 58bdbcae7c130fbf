/*
 * Runs an ODMSuite and records the class of every test that starts, to show which classes the
 * suite picked. It picks ApprovalRules and InheritedRules, whose @RuleAppPath comes from its
 * abstract parent, but neither the abstract parent nor this plain test class.
 */
package com.lantara.odmtest.api.junit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lantara.odmtest.ApprovalRules;
import com.lantara.odmtest.api.core.AbstractODMTest;
import com.lantara.odmtest.api.core.RuleAppPath;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunListener;

public class ODMSuiteTest {

	@RuleAppPath("/loan/approval")
	public abstract static class AbstractRules extends AbstractODMTest {
		@Test
		public void executes() {
			assertNotNull(executeRules(new RuleExecutionRequest()));
		}
	}

	public static class InheritedRules extends AbstractRules {
	}

	@RunWith(ODMSuite.class)
	public static class AllRuleTests {
	}

	@Test
	public void runsConcreteClassesCarryingRuleAppPath() {
		// A set, since only which classes ran matters, not how many tests each had.
		final Set<Class<?>> ran = new HashSet<Class<?>>();
		JUnitCore core = new JUnitCore();
		core.addListener(new RunListener() {
			public void testStarted(Description description) {
				ran.add(description.getTestClass());
			}
		});

		core.run(AllRuleTests.class);

		assertTrue(ran.toString(), ran.contains(ApprovalRules.class) && ran.contains(InheritedRules.class));
		assertFalse(ran.contains(AbstractRules.class));
		assertFalse(ran.contains(ODMSuiteTest.class));
	}
}
