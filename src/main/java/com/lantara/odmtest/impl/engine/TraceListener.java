/*
 * Logs the data of each rule execution and, depending on session properties, writes it to files
 * under the output directory. On start it traces every input parameter; on end it traces the fired
 * rules and then the output parameters; on exception it can write the stack trace to a file.
 * Parameters are rendered as XML or JSON. Fired rules are listed by walking the execution trace
 * recursively, numbering rules in order and showing tasks with their nested events. Per-test files
 * go into a subdirectory named after the test class.
 */
package com.lantara.odmtest.impl.engine;

import com.lantara.odmtest.api.engine.EngineExecutionListener;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;
import com.lantara.odmtest.api.engine.RuleExecutionResponse;
import com.lantara.odmtest.impl.core.TestSessionContext;
import com.lantara.odmtest.impl.util.LogUtil;
import com.lantara.odmtest.impl.util.Util;

import ilog.rules.res.session.ruleset.IlrExecutionEvent;
import ilog.rules.res.session.ruleset.IlrExecutionTrace;
import ilog.rules.res.session.ruleset.IlrRuleEvent;
import ilog.rules.res.session.ruleset.IlrTaskEvent;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class TraceListener implements EngineExecutionListener {

	public final static Logger LOGGER = Logger.getLogger(TraceListener.class.getName());

	public final static String NL = System.lineSeparator();


	public void handleStart(RuleExecutionRequest request)  {
		LOGGER.finest("TraceListener::handleStart");
		// An IOException from tracing is printed and swallowed, so the rule execution itself goes
		// on.
		try {
			Map params = request.getInputParameters();
			traceParameters(params);	
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	public void handleEnd(RuleExecutionResponse response) {
		LOGGER.finest("TraceListener::handleEnd");
		try {
			traceExecutedRules(response);
			traceParameters(response.getOutputParameters());
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stack trace is always printed; a file named like "MyTest.testX - EXCEPTION.txt" is
	 * written straight into the output directory, not the per-class subdirectory, only when error
	 * data writing is on and an output directory is set.
	 */
	public void handleException(RuleExecutionRequest request, Exception e) {
		e.printStackTrace();
		boolean writeTrace = TestSessionContext.INSTANCE.getProperties().isWriteErrorData(); 
		if(!writeTrace) return;
		String stack = LogUtil.stack2string(e);
		File outputDirFile = TestSessionContext.INSTANCE.getProperties().getOutputDir();
		if(outputDirFile == null) return;
		String testName = TestSessionContext.INSTANCE.getExecutingTestInstance().getTestClassName() +
				"." + TestSessionContext.INSTANCE.getExecutingTestInstance().getTestMethodName();		
		Util.writeToFile(testName + " - EXCEPTION.txt", outputDirFile.getAbsolutePath(), stack);
	}

	@Override
	public void reset() {
	}

	@Override
	public void handleRunComplete() {
	}


	// -- private methods

	/* traces the parameters of the execute() call. */
	private void traceParameters(Map params) throws IOException {
		// For each parameter name, builds a header, renders the value as XML unless the JSON
		// property is set, and logs header plus text. When trace writing is on, only the rendered
		// value, without the header, goes to a file.
		if(params == null) return;
		for(Iterator<String> i=params.keySet().iterator(); i.hasNext();) {			
			StringBuilder header = new StringBuilder();
			String accessor = i.next(); 
			// The header reads "name -- name".
			String title = accessor + " -- " + accessor;
			LogUtil.appendHeader(title , header);
			Object obj = params.get(accessor);
			String traceString;
			if(!TestSessionContext.INSTANCE.getProperties().isTraceParameterFormatJSON()) { 
				traceString = LogUtil.toXml(obj);		
			}
			else {
				traceString = LogUtil.toJson(obj, true);
			}
			String trace = header.append(traceString).toString();
			log(trace);
			boolean writeTrace = TestSessionContext.INSTANCE.getProperties().isWriteTraceData();
			if(writeTrace) {
				writeParam(accessor, traceString);
			}
		}
	}

	private static void writeParam(String accessor, String traceString) {
		String testName = TestSessionContext.INSTANCE.getExecutingTestInstance().getTestMethodName();				
		String suffix = ".xml";
		boolean asJSON = TestSessionContext.INSTANCE.getProperties().isTraceParameterFormatJSON();
		if(asJSON) { 
			suffix = ".json";
			StringBuffer buff = new StringBuffer();
			buff.append("{").append(NL);
			buff.append("\"").append(accessor).append("\": ").append(traceString).append(NL).append("}");
			traceString = buff.toString();
		}
		String fileName = testName + " - " + accessor + suffix;
		writeToFile(fileName, traceString);
	}

	private void traceExecutedRules(RuleExecutionResponse response) {
		if(response == null || response.getRulesetExecutionTrace() == null) {
			return;
		}
		IlrExecutionTrace trace = response.getRulesetExecutionTrace();
		List execEvents = trace.getExecutionEvents();		
		StringBuilder buff = new StringBuilder();
		LogUtil.appendHeader("Rules Fired:", buff);
		// A new counter for each response, so rule numbering restarts at 1 for each execution and
		// continues through nested tasks.
		CounterWrapper counterWrapper = new CounterWrapper(this);
		int depth = 0;
		executedRulesTrace(trace, execEvents, buff, counterWrapper, depth);
		String trc = buff.toString();
		log(trc);
		boolean writeData = TestSessionContext.INSTANCE.getProperties().isWriteTraceData();
		if(writeData) {
			String testName = TestSessionContext.INSTANCE.getExecutingTestInstance().getTestMethodName();
			String fileName = testName + " - RULETRACE.txt";
			writeToFile(fileName, trc);			
		}		
	}

	/**
	 * Builds the path by appending "/" and the canonical test class name to the output directory;
	 * mkdir creates only that last level, so the output directory itself must already exist.
	 */
	private static void writeToFile(String fileName,String content) {
		File outputDirFile = TestSessionContext.INSTANCE.getProperties().getOutputDir();		
		String path = outputDirFile.getAbsolutePath()+"/"+TestSessionContext.INSTANCE.getExecutingTestInstance().getCanonicalTestClassName();		
		File outputDirFileName = new File(path);
		if (!outputDirFileName.isDirectory()){
			outputDirFileName.mkdir();			
		}		
		Util.writeToFile(fileName, outputDirFileName.getAbsolutePath(), content);
	}
	
    /** IlrExecutionTrace && IlrExecutionEvent APIs 2 determine executed rules: Input 2
     * Executed rules trace; output: updated trace buffer w/ current executed rules 
     * */
    private void executedRulesTrace(IlrExecutionTrace trace,List events, StringBuilder buff,CounterWrapper counterWrapper,int depth){
		// Appends one line per event. Rule events get the next shared number and the rule name.
		// Any other event is cast to a task, printed with a TASK--> prefix, and its sub-events are
		// then traced recursively into the same buffer. Times are end minus start in milliseconds.
		// Nothing is appended when the event list or the trace's rule map is null.
		Map rules = trace.getRules();
		if ((events==null) || (rules==null)){ return; }
		for (Iterator iter=events.iterator();iter.hasNext();){
			IlrExecutionEvent execEvent = (IlrExecutionEvent)iter.next();
			long execTime = execEvent.getEndDate().getTime()-execEvent.getStartDate().getTime();
			if (execEvent instanceof IlrRuleEvent){ 
				counterWrapper.ruleCounter++;
    			buff.append(LogUtil.formatCounter(counterWrapper.ruleCounter,7) +
	    				LogUtil.prettyPrintRule(execEvent.getName()) +
	    				" (" + execTime + " ms)").append(NL);
			}
			else { //IlrTaskEvent
				IlrTaskEvent taskEvent = (IlrTaskEvent)execEvent;
				List subEvents = taskEvent.getSubExecutionEvents();
    			buff.append("TASK-->" +
    					LogUtil.prettyPrintRule(taskEvent.getTaskInformation().getBusinessName()) + 
    					" (" + execTime + " ms)").append(NL);
    			depth++; 
    			executedRulesTrace(trace,subEvents,buff,counterWrapper,depth);
			}
		}
	}


	// -- end private methods 

	private void log(String trace) {
		// All traces go to the logger at INFO level.
		LOGGER.info(trace);		
	}


}
