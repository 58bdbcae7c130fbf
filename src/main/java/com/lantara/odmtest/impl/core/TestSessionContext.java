/*
 * Enum singleton holding state shared across a JUnit session: the loaded configuration, the test
 * currently executing and the rule engine. loadConfig reads properties from the classpath and then
 * builds the engine with its standard listeners; getRuleEngine builds both with defaults if that
 * never happened. The executing test instance supplies the rule app name that new execution
 * requests use as their ruleset path.
 */
package com.lantara.odmtest.impl.core;

import com.lantara.odmtest.api.engine.EngineExecutionListener;
import com.lantara.odmtest.impl.engine.EnginePerformanceListener;
import com.lantara.odmtest.impl.engine.ResRuleEngine;
import com.lantara.odmtest.impl.engine.RuleCoverageListener;
import com.lantara.odmtest.impl.engine.TraceListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.runner.Description;

/**
 * TestSessionContext is a singleton that encapsulates stuff needed across the entire JUnit test session.
 *
 */
public enum TestSessionContext 
{
	INSTANCE; //The sole instance of this class
	/**
	 * Logger named after this class.
	 */
	public static final Logger LOGGER = Logger.getLogger(TestSessionContext.class.getName());
	/**
	 * Null until loadConfig or getRuleEngine runs; the engine setup reads it, so it must be set
	 * first.
	 */
	private TestConfigProperties properties = null;
	private TestInstance executingTestInstance;
	private ResRuleEngine ruleEngine;
	
	private void setConfigProperties(Properties s) {
		properties = new TestConfigProperties(s);
	}
	
	/**
	 * A missing resource or read error is logged, and whatever properties were loaded (none if the
	 * resource was missing) are used, so getter defaults apply. The engine is rebuilt on every
	 * call, discarding listeners added earlier.
	 */
	public final void loadConfig(String config) {
		Properties properties = new Properties();
		try (InputStream is = TestSessionContext.class.getClassLoader().getResourceAsStream(config)) {
			if (is == null) {
				throw new IOException("Resource not found: " + config);
			}
			properties.load(is);
			setConfigProperties(properties);
		}
		catch (IOException e) {
			e.printStackTrace();
			LOGGER.info("****************COULD NOT LOCATE PROPERTIES FILE: " + config +". Loading defaults");
			setConfigProperties(properties);
		}
		initializeEngineWithStandardListeners();
	}
	
	/**
	 * Reads the configuration through INSTANCE, so properties must already be set. The trace
	 * listener is always attached; performance and coverage listeners depend on their report
	 * flags, and coverage is attached if either histogram or coverage reporting is enabled.
	 */
	private void initializeEngineWithStandardListeners() {
		//Create the inbuilt listeners
		this.ruleEngine = new ResRuleEngine();
		
		if (TestSessionContext.INSTANCE.getProperties().isPerformanceReportEnabled()) {
		this.ruleEngine.addListener(new EnginePerformanceListener());
		}
		
		this.ruleEngine.addListener(new TraceListener());
		
		if (TestSessionContext.INSTANCE.getProperties().isHistogramReportEnabled() || TestSessionContext.INSTANCE.getProperties().isCoverageReportEnabled()){
			this.ruleEngine.addListener(new RuleCoverageListener());	
		}
	}
	
	/**
	 * Adds to the existing engine, so loadConfig or getRuleEngine must have created it first; each
	 * element is cast to EngineExecutionListener and a wrong type throws ClassCastException.
	 */
	public final void addCustomListeners(List ers) {
		if (ers != null) {
			for (Object er : ers) {
				ruleEngine.addListener((EngineExecutionListener) er);
			}
		}
	}
	
	/**
	 * Lazy fallback: the first call without loadConfig builds empty-property defaults, keeping any
	 * properties already set.
	 */
	public final ResRuleEngine getRuleEngine() {
		if (this.ruleEngine == null) {
			LOGGER.info("****************Config Properties not loaded. Loading defaults");
			if (this.properties == null) {
				setConfigProperties(new Properties());
			}
			initializeEngineWithStandardListeners();
		}
		return this.ruleEngine;
	}

	public final String getRuleAppName(){
		// Relies on setExecutingTestInstanceFromDescription having been called for the running
		// test.
		return this.executingTestInstance.getRuleAppName();
	}

	public final TestInstance getExecutingTestInstance() {
		return this.executingTestInstance;
	}

	/**
	 * A null description is ignored and the previously set test instance stays current.
	 */
	public final void setExecutingTestInstanceFromDescription(Description testDescription){
		if(testDescription != null)
		{
			this.executingTestInstance = new TestInstance(testDescription);
		}
	}
	
	public final TestConfigProperties getProperties() {
		return properties;
	}

}
