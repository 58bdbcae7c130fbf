/*
 * Builds a tree of rule packages holding tested and untested rule counts. The constructor attaches
 * each node to its parent's subPackages and sets its level one deeper than the parent's, with the
 * root at level 0. findLeafPackage walks down one child per token, creating any that are missing.
 * The increment methods add to the leaf and to every ancestor up to the root, so each node's
 * counts cover its whole subtree.
 */
package com.lantara.odmtest.impl.engine;

import com.lantara.odmtest.impl.util.Util;

import java.util.ArrayList;

/*
 * Used to track rules by subpackage
 */
class RulePackage {
	final static String rootName="ROOT";
	String name;
	int level;
	private int numRulesTested;
	private int numRulesUntested;
	ArrayList subPackages;
	private RulePackage parentPackage;
	final RuleCoverageListener listener;
	
	RulePackage(RuleCoverageListener listener, String name, RulePackage parent ) {
		this.listener=listener;
		numRulesTested=0;
		numRulesUntested=0;		
		subPackages = new ArrayList();
		this.name=name;
		if (parent != null) {
			parentPackage = parent;
			parentPackage.subPackages.add(this);
			level = parentPackage.level+1;
		}
	}
	
	private RulePackage findSubpackage(String name) {
		RulePackage ret = null;
		for (RulePackage p : (ArrayList<RulePackage>) subPackages) {
			if (p.name.equals(name)) {
				ret = p;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Null or empty tokens return null and create nothing; tokens "a", "b" reuse or create "a"
	 * under this node and "b" under "a", then return "b".
	 */
	RulePackage findLeafPackage(final String[] tokens) {
		if (tokens==null || tokens.length==0)
			return null;
		
		RulePackage next = findOrCreateSubPackage(tokens[0]);
		String[] myTokens = Util.removeFirst(tokens);
		while (next != null && myTokens.length>0) {
			next = next.findOrCreateSubPackage(myTokens[0]);
			myTokens = Util.removeFirst(myTokens);
		}
		return next;
	}
	
	private RulePackage findOrCreateSubPackage(String token) {
		RulePackage ret = findSubpackage(token);
		if (ret==null)
			ret = new RulePackage(listener,token, this);
		return ret;
	}
	
	void incrementTestedRules() {
		numRulesTested++;
		RulePackage n = parentPackage;
		while (n!=null) {
			n.numRulesTested++;
			n = n.parentPackage;
		}
	}
	
	void incrementUntestedRules() {
		numRulesUntested++;
		RulePackage n = parentPackage;
		while (n!=null) {
			n.numRulesUntested++;
			n = n.parentPackage;
		}		
	}
	
	int getNumberOfTestedRules() {
		return numRulesTested;
	}
	
	int getNumberOfUntestedRules() {
		return numRulesUntested;
	}
}
