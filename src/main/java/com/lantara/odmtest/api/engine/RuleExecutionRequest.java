/*
 * Wraps a rule execution service session request, bound at construction to the ruleset path of the
 * currently executing test.
 */
package com.lantara.odmtest.api.engine;

import com.lantara.odmtest.impl.core.TestSessionContext;
import com.lantara.odmtest.impl.engine.ResRuleEngine;

import ilog.rules.res.model.IlrFormatException;
import ilog.rules.res.model.IlrPath;
import ilog.rules.res.session.IlrSessionRequest;

import java.util.Map;

public class RuleExecutionRequest
{
    /**
     * The underlying session request; every accessor delegates to it.
     */
    private IlrSessionRequest request;

    public RuleExecutionRequest()
    {
        // Creates the request before a test instance exists is not possible: the ruleset path
        // comes from TestSessionContext, so construct this only while a test is executing.
        this.request = ResRuleEngine.getFactory().createRequest();

        try
        {
            this.request.setRulesetPath(IlrPath.parsePath(TestSessionContext.INSTANCE.getRuleAppName()));
            // Tracing with all info filters on makes the response's execution trace carry the rule
            // and task events that RuleExecutionResponse walks to find fired rules.
            this.request.setTraceEnabled(true);
            this.request.getTraceFilter().setInfoAllFilters(Boolean.TRUE);
        }
        catch (IlrFormatException e)
        {
            // Turns the checked parse exception into an unchecked one, so callers need no throws
            // clause.
            throw new RuntimeException("Invalid ruleapp path. Original exception: " + e.getLocalizedMessage());
        }
    }

    public IlrSessionRequest getRequest()
    {
        return this.request;
    }

    public Map getInputParameters()
    {
        return this.request.getInputParameters();
    }

    protected IlrPath getRulesetPath()
    {
        return this.request.getRulesetPath();
    }

    public void setInputParameter(String key, Object value)
    {
        this.request.setInputParameter(key, value);
    }
}
