/*
 * Wraps a rule execution session response, exposing its output parameters and trace, and answers
 * which rules fired. The fired-rule list is built on first use by walking the execution trace
 * recursively through task events, then cached for the life of the object.
 */
package com.lantara.odmtest.api.engine;

import ilog.rules.res.model.IlrPath;
import ilog.rules.res.session.IlrSessionResponse;
import ilog.rules.res.session.ruleset.IlrExecutionEvent;
import ilog.rules.res.session.ruleset.IlrExecutionTrace;
import ilog.rules.res.session.ruleset.IlrRuleEvent;
import ilog.rules.res.session.ruleset.IlrRuleInformation;
import ilog.rules.res.session.ruleset.IlrTaskEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RuleExecutionResponse
{
    private IlrSessionResponse response;
    /**
     * Lazily filled cache of rule information objects; null until getFiredRules first runs.
     */
    private List firedRules;

    public RuleExecutionResponse(IlrSessionResponse response)
    {
        this.response = response;
    }

    public IlrPath getCanonicalRulesetPath()
    {
        return this.response.getCanonicalRulesetPath();
    }

    public Map getOutputParameters()
    {
        return this.response.getOutputParameters();
    }

    public IlrExecutionTrace getRulesetExecutionTrace()
    {
        return this.response.getRulesetExecutionTrace();
    }

    public Object getOutputParam(String key)
    {
        return this.response.getOutputParameters().get(key);
    }

    /**
     * Checks whether any fired rule's business name contains the given text, so "Check" matches
     * both "CheckAge" and "CheckIncome"; the loop stops at the first match.
     */
    public boolean hasRuleFired(String ruleName)
    {
        boolean ruleFired = false;

        List firedRules = getFiredRules();

        if (firedRules == null)
        {
            return false;
        }

        IlrRuleInformation information;

        for (Iterator iterator = firedRules.iterator(); iterator.hasNext();)
        {
            information = (IlrRuleInformation) iterator.next();

            if (information.getBusinessName().contains(ruleName))
            {
                ruleFired = true;
                break;
            }
        }

        return ruleFired;
    }

    /**
     * The first call builds and stores the list; later calls return the same list instance, so
     * changes a caller makes to it persist.
     */
    public List getFiredRules()
    {
        if (this.firedRules == null)
        {
            this.firedRules = new ArrayList();
            // Requires a non-null execution trace, which depends on tracing having been enabled on
            // the request.
            addFiredRules(getRulesetExecutionTrace().getExecutionEvents(), this.firedRules);
        }

        return this.firedRules;
    }

    /**
     * Depth-first flattening: rule events add their rule information in trace order, and every
     * other event is treated as a task event and descended into. For a trace [ruleA, task(ruleB,
     * ruleC)] the result is [A, B, C].
     */
    private void addFiredRules(List executionEvents, List fired)
    {
        if (executionEvents == null)
        {
            // A task with no sub-events contributes nothing.
            return;
        }

        IlrRuleEvent ruleEvent;
        IlrTaskEvent taskEvent;
        for (Iterator iterator = executionEvents.iterator(); iterator.hasNext();)
        {
            IlrExecutionEvent event = (IlrExecutionEvent) iterator.next();
            if (event instanceof IlrRuleEvent)
            {
                ruleEvent = (IlrRuleEvent) event;
                fired.add(ruleEvent.getRuleInformation());
            }
            else
            {
                taskEvent = (IlrTaskEvent) event;
                addFiredRules(taskEvent.getSubExecutionEvents(), fired);
            }
        }
    }
}
