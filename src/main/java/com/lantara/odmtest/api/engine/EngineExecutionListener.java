/*
 * Callback contract for observing rule executions: the start, end or failure of each execution,
 * completion of a run, and reset.
 */
package com.lantara.odmtest.api.engine;

public interface EngineExecutionListener {
	public void handleStart(RuleExecutionRequest request);

	public void handleEnd(RuleExecutionResponse response);

	public void handleException(RuleExecutionRequest request, Exception e);

	public void handleRunComplete();

	public void reset();
}
