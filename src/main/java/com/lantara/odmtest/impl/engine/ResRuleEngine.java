/*
 * Runs rule requests through stateless sessions taken from one lazily created session factory that
 * all instances share, and notifies registered EngineExecutionListener objects around each run.
 * executeRules creates a session, notifies start, executes, wraps the result and notifies end. Any
 * exception is reported to the listeners and null is returned. Each notification loop catches and
 * prints a listener's exception so the later listeners are still called. notifyRunComplete follows
 * a whole test run and also resets each listener.
 */
package com.lantara.odmtest.impl.engine;

import com.lantara.odmtest.api.engine.EngineExecutionListener;
import com.lantara.odmtest.api.engine.RuleExecutionRequest;
import com.lantara.odmtest.api.engine.RuleExecutionResponse;

import ilog.rules.res.session.IlrJ2SESessionFactory;
import ilog.rules.res.session.IlrSessionFactory;
import ilog.rules.res.session.IlrSessionResponse;
import ilog.rules.res.session.IlrStatelessSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Encapsulates the invocation of the RES rule engine.
 */

public class ResRuleEngine {

	private static Logger log = Logger.getLogger(ResRuleEngine.class.getName());

	private List listeners;  // List of EngineExecutionListener objects

	/**
	 * Shared by all instances; created on the first getFactory call.
	 */
	private static IlrSessionFactory sessionFactory = null;

	/**
	 * Synchronized so that concurrent first calls create only one factory.
	 */
	public static synchronized IlrSessionFactory getFactory() {
		if(sessionFactory == null) {
			sessionFactory = new IlrJ2SESessionFactory();   
		}
		return sessionFactory;
	}	

	
	/*
	 *  -- EngineExecutionListener(s) notification methods --
	 *  
	 *  Start and run-complete notifications go to the listeners in reverse order of
	 *  registration; end and exception notifications go in order of registration.
	 */

	private void notifyListenersStartEngineExecution(RuleExecutionRequest request) {  
		// The list stays null until the first addListener, so no notification happens before that.
		if(this.listeners == null) return;
		// Walks the list backwards, so the last listener added is the first to see the start.
		for(int i=this.listeners.size()-1; i>=0; i--) {
			EngineExecutionListener listener = (EngineExecutionListener) this.listeners.get(i);
			try {
				listener.handleStart(request);
			} catch (Exception e) {
				// ignore individual exceptions so that all listeners are notified
				e.printStackTrace();
			}
		}
	}

	private void notifyListenersEndEngineExecution(RuleExecutionResponse response) {  
		if(this.listeners == null) return;
		for(Iterator i=this.listeners.iterator(); i.hasNext();) {
			EngineExecutionListener listener = (EngineExecutionListener) i.next();
			try {
				listener.handleEnd(response);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void notifyListenersExceptionDuringEngineExecution(RuleExecutionRequest request, Exception ex) {
		if(this.listeners == null) return;
		for(Iterator i=this.listeners.iterator(); i.hasNext();) {
			EngineExecutionListener listener = (EngineExecutionListener) i.next();
			try {
				listener.handleException(request, ex);		
			} catch(Exception e) {
				e.printStackTrace();				
			}
		}
	}

	public void notifyRunComplete() {
		if(this.listeners == null) return;
		for(int i=this.listeners.size()-1; i>=0; i--) {
			EngineExecutionListener listener = (EngineExecutionListener) this.listeners.get(i);
			try {
				listener.handleRunComplete();
				// Reset comes after the report, so listeners still have their collected data
				// inside handleRunComplete.
				listener.reset(); //reset listeners here since test run is complete.
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addListener(EngineExecutionListener listener) {
		if(this.listeners == null) this.listeners = new ArrayList();
		this.listeners.add(listener);
	}

	/**
	 * Unlike notifyRunComplete, this resets listeners without asking for a report, and an
	 * exception from one listener stops the loop.
	 */
	public void resetListeners() {
		if(this.listeners == null) return;
		for(Iterator i=listeners.iterator(); i.hasNext();) {
			EngineExecutionListener listener = (EngineExecutionListener) i.next(); 
			listener.reset();
		}
	}
	
	/**
	 * Drops all listeners; the list object is kept, so later addListener calls reuse it.
	 */
	public void removeListeners() {
		if(this.listeners == null) return;
		this.listeners.clear();
	}


	/*
	 *  Main API.
	 */

	public RuleExecutionResponse executeRules(RuleExecutionRequest request) {
		RuleExecutionResponse response = null;	
		try {
			IlrSessionFactory sessionFactory = getFactory();		
			IlrStatelessSession session = sessionFactory.createStatelessSession();
			// Start is notified only after the session exists, so a failure to get the factory or
			// the session reaches listeners as an exception with no start before it.
			notifyListenersStartEngineExecution(request);
			IlrSessionResponse res = session.execute(request.getRequest());
			response = new RuleExecutionResponse(res);		
			notifyListenersEndEngineExecution(response);		
		} catch(Exception e) {
			notifyListenersExceptionDuringEngineExecution(request, e);
		}
		// Null when any step in the try block threw.
		return response;
	}
}
