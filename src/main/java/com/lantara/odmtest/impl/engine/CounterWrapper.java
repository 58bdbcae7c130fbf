/*
 * Holds a rule count that recursive trace calls share and increment, plus the listener passed at
 * construction.
 */
package com.lantara.odmtest.impl.engine;

/** 
 * Counter helpers 
 *
 */

class CounterWrapper {	
	int ruleCounter=0;
	final TraceListener listener;
	
	CounterWrapper(TraceListener outer) {
		this.listener = outer;
	}

}
