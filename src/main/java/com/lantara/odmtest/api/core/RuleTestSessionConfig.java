/*
 * Type-level runtime annotation for test session settings: a properties resource name and listener
 * classes, inherited by subclasses of an annotated class.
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
public @interface RuleTestSessionConfig {
	// Resource name resolved on the classpath; the default matches the file name
	// TestSessionContext.loadConfig would look up.
	String properties() default "ruletesting.properties";
	Class[] engineExecutionListenerClasses() default {};
}
