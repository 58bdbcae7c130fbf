/*
 * Runs the ruleset at /loanapp/eligibility through ODMRunner, feeding one Borrower of a chosen age
 * per test and checking the "approved" and "rate" outputs and which rules fired.
 */
package com.example.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantara.odmtest.api.core.AbstractODMTest;
import com.lantara.odmtest.api.core.RuleAppPath;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;
import com.lantara.odmtest.api.engine.RuleExecutionResponse;
import com.lantara.odmtest.api.junit.ODMRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RuleAppPath("/loanapp/eligibility")
@RunWith(ODMRunner.class)
public class EligibilityRulesTest extends AbstractODMTest {

	/**
	 * Input bean for the "borrower" parameter; it holds only an age, set once in the constructor.
	 */
	public static class Borrower {
		private final int age;

		public Borrower(int age) {
			this.age = age;
		}

		public int getAge() {
			return age;
		}
	}

	/**
	 * Builds a fresh request on each call, so no parameters carry over between tests, and hands it
	 * to the inherited executeRules.
	 */
	private RuleExecutionResponse execute(int age) {
		RuleExecutionRequest request = new RuleExecutionRequest();
		request.setInputParameter("borrower", new Borrower(age));
		return executeRules(request);
	}

	@Test
	public void approvesAdultAtStandardRate() {
		RuleExecutionResponse response = execute(40);

		assertEquals(Boolean.TRUE, response.getOutputParam("approved"));
		// This is assertEquals(Object, Object) on an autoboxed Double, so the output must be a
		// Double equal to 3.5; an Integer or Float would fail.
		assertEquals(3.5, response.getOutputParam("rate"));
		assertTrue(response.hasRuleFired("validation.adult"));
		assertFalse(response.hasRuleFired("youngBorrower"));
	}

	@Test
	public void rejectsMinor() {
		RuleExecutionResponse response = execute(16);

		assertEquals(Boolean.FALSE, response.getOutputParam("approved"));
		assertTrue(response.hasRuleFired("validation.minimumAge"));
	}

	@Test
	public void chargesYoungBorrowerMore() {
		RuleExecutionResponse response = execute(21);

		assertEquals(4.2, response.getOutputParam("rate"));
		assertTrue(response.hasRuleFired("pricing.youngBorrower"));
	}
}
