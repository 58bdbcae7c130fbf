/*
 * Runs the ruleset at /loan/approval once for an adult borrower, checking the outputs, the fired
 * rules in order and the resolved ruleset path. readOutput lets other tests read the files a run
 * left behind.
 */
package com.lantara.odmtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantara.odmtest.api.core.AbstractODMTest;
import com.lantara.odmtest.api.core.RuleAppPath;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;
import com.lantara.odmtest.api.engine.RuleExecutionResponse;
import com.lantara.odmtest.api.junit.ODMRunner;
import com.lantara.odmtest.impl.core.TestSessionContext;

import ilog.rules.res.session.ruleset.IlrRuleInformation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A user's rule test, run by the library's tests through JUnitCore (not by Surefire on its own).
 */
@RuleAppPath("/loan/approval")
@RunWith(ODMRunner.class)
public class ApprovalRules extends AbstractODMTest {

	@Test
	public void approvesAdult() {
		RuleExecutionRequest request = new RuleExecutionRequest();
		request.setInputParameter("borrower", new Borrower(30, 700));
		request.setInputParameter("amount", 1000);

		RuleExecutionResponse response = executeRules(request);

		assertEquals(Boolean.TRUE, response.getOutputParam("approved"));
		assertEquals(4.5, response.getOutputParam("rate"));
		assertTrue(response.hasRuleFired("standard"));
		assertFalse(response.hasRuleFired("minimumAge"));
		List<String> fired = new ArrayList<String>();
		// getFiredRules yields plain Objects, so each is cast to IlrRuleInformation to collect
		// business names in firing order.
		for (Object rule : response.getFiredRules()) {
			fired.add(((IlrRuleInformation) rule).getBusinessName());
		}
		assertEquals(Arrays.asList("validation.adult", "pricing.standardRate", "summary"), fired);
		// The annotation's path has no versions, and the response is expected to carry the
		// canonical form with each one filled in as 1.0.
		assertEquals("/loan/1.0/approval/1.0", response.getCanonicalRulesetPath().toString());
	}

	/**
	 * A file the last run wrote under the session's output directory.
	 */
	public static String readOutput(String... path) throws IOException {
		// Starts from the output directory of the shared session context, so it reads what the
		// most recently configured run wrote. Each argument adds one more path level: ("a",
		// "b.txt") gives <outputDir>/a/b.txt. A missing file makes Files.readAllBytes throw.
		File file = TestSessionContext.INSTANCE.getProperties().getOutputDir();
		for (String name : path) {
			file = new File(file, name);
		}
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
