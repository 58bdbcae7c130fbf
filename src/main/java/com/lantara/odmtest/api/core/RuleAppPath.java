/*
 * Type-level annotation naming a test class's rule app path; runtime retention and @Inherited let
 * reflection find it, including on subclasses.
 */
package com.lantara.odmtest.api.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface RuleAppPath {
	// Read by TestInstance.getRuleAppName and parsed into the request's ruleset path.
	String value();
}
