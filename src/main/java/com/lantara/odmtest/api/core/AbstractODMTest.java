package com.lantara.odmtest.api.core;

import com.lantara.odmtest.api.engine.RuleExecutionRequest;
import com.lantara.odmtest.api.engine.RuleExecutionResponse;
import com.lantara.odmtest.impl.core.TestSessionContext;

public abstract class AbstractODMTest {

	/**
	 * This method executes a rule execution request and returns the response
	 * 
	 * @param request RuleExecutionRequest
	 * @return RuleExecutionResponse, or null if the request is null
	 */
	public RuleExecutionResponse executeRules(RuleExecutionRequest request) {
		// Runs through the session-wide engine, which getRuleEngine builds with default settings
		// if no config was loaded first.
		return (request != null) ? TestSessionContext.INSTANCE.getRuleEngine().executeRules(request) : null;
	}

}
