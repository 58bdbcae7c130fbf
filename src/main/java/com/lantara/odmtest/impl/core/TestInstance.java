package com.lantara.odmtest.impl.core;

import com.lantara.odmtest.api.core.RuleAppPath;

import org.junit.runner.Description;

/**
 * This class holds the information needed to determine the ruleapp and test 
 * method names of the executing test
 */
public class TestInstance {
	private Description testDescription;

	/**
	 * @param testDescription Description of the JUnit test provided by the Runner
	 */
	public TestInstance(Description testDescription) {
		// Rejected at construction so that the getters can use the description without null
		// checks.
		if (testDescription == null) {
			throw new RuntimeException("Test Instance Descriptor must be present");
		}
		this.testDescription = testDescription;
	}

	/**
	 * Returns an empty name instead of failing when the test class has no RuleAppPath.
	 */
	public String getRuleAppName() {
		String ruleAppName = "";
		RuleAppPath ruleAppPath = (RuleAppPath) this.testDescription.getTestClass().getAnnotation(RuleAppPath.class);

		if (ruleAppPath != null) {
			ruleAppName = ruleAppPath.value();
		}
		return ruleAppName;
	}

	public String getTestClassName() {
		return this.testDescription.getTestClass().getSimpleName();
	}

	public String getCanonicalTestClassName() {
		return testDescription.getTestClass().getCanonicalName();
	}

	public String getTestMethodName() {
		return this.testDescription.getMethodName();
	}
}
