package com.lantara.odmtest.impl.junit;

import com.lantara.odmtest.api.core.RuleTestSessionConfig;
import com.lantara.odmtest.api.engine.EngineExecutionListener;
import com.lantara.odmtest.impl.core.TestSessionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * Singleton JUnit listener. The first test that starts loads the session configuration, and every
 * later test reuses it.
 */
public class ODMRunListener extends RunListener {
	private static Logger log = Logger.getLogger(ODMRunListener.class.getName());

	private static ODMRunListener instance = null;

	private ODMRunListener() {
	};

	/**
	 * Synchronized so that concurrent first calls still share one instance.
	 */
	public synchronized static ODMRunListener getInstance() {
		if (instance == null) {
			instance = new ODMRunListener();
		}
		return instance;
	}

	private void initializeContextIfNeeded(Description des) {
		// Non-null properties mean the configuration is already loaded. Only the first test
		// class's annotation is read; annotations on later classes are ignored.
		if (TestSessionContext.INSTANCE.getProperties() != null) {
			return;
		}

		RuleTestSessionConfig annotSessionconfig = des.getTestClass()
				.getAnnotation(RuleTestSessionConfig.class);

		String configFileName = null;
		if (annotSessionconfig == null) {
			// A test class without @RuleTestSessionConfig falls back to this default file.
			configFileName = "ruletesting.properties";
		} else {
			configFileName = annotSessionconfig.properties();
		}

		TestSessionContext.INSTANCE.loadConfig(configFileName);

		if (annotSessionconfig != null
				&& annotSessionconfig.engineExecutionListenerClasses() != null
				&& annotSessionconfig.engineExecutionListenerClasses().length > 0) {
			Class<? extends EngineExecutionListener>[] classes = annotSessionconfig
					.engineExecutionListenerClasses();

			List<EngineExecutionListener> listenerList = new ArrayList<EngineExecutionListener>();

			// Each listener needs an accessible no-arg constructor. A class that cannot be
			// instantiated is skipped with its stack trace printed, and the others are still
			// registered.
			for (Class<? extends EngineExecutionListener> clazz : classes) {
				try {
					EngineExecutionListener listener = clazz.newInstance();
					listenerList.add(listener);
				} catch (IllegalAccessException iae) {
					iae.printStackTrace();
				} catch (InstantiationException ie) {
					ie.printStackTrace();
				}
			}

			TestSessionContext.INSTANCE.addCustomListeners(listenerList);
		}
	}

	/**
	 * Called when an atomic test is about to be started.
	 *
	 */
	public void testStarted(Description description) throws Exception {
		// This runs before the context check, so the executing test is recorded on every call,
		// including the one that triggers loading.
		TestSessionContext.INSTANCE
				.setExecutingTestInstanceFromDescription(description);
		initializeContextIfNeeded(description);

		StringBuilder strBuilder = new StringBuilder();
		String testName = description.getTestClass().getSimpleName() + "."
				+ description.getMethodName();
		strBuilder
				.append("\n_______________________________________________________________________________________________________________________________________\n");
		String header = "\n         ~~ ><(((\ufffd>  " + testName
				+ "  <\ufffd(((>< ~~\n";
		strBuilder.append(header);
		strBuilder
				.append("_______________________________________________________________________________________________________________________________________\n");
		log.info(strBuilder.toString());

		super.testStarted(description);
	}

	/**
	 * Called when an atomic test finishes, whether or not the test passes.
	 *
	 */
	public void testFinished(Description description) throws Exception {
		super.testFinished(description);
	}

	/**
	 * 
	 * Called before any tests have been run. This may be called on an
	 * arbitrary thread.
	 * 
	 * @param description
	 *            describes the tests to be run
	 */
	public void testRunStarted(Description description) throws Exception {
		super.testRunStarted(description);
	}

	/**
	 * Called when all tests have finished. This may be called on an arbitrary
	 * thread.
	 * 
	 * @param result
	 *            the summary of the test run, including all the tests that
	 *            failed
	 */
	public void testRunFinished(Result result) throws Exception {
		log.info("Executed " + result.getRunCount() + " tests in "
				+ result.getRunTime() + " ms");

		// Runs once, after the last test of the JUnit run, to tell the rule engine the run is
		// complete.
		TestSessionContext.INSTANCE.getRuleEngine().notifyRunComplete();

		super.testRunFinished(result);
	}

	/**
	 * Called when an atomic test flags that it assumes a condition that is
	 * false.
	 * 
	 * @param failure
	 *            describes the test and the failed assumption
	 */
	public void testAssumptionFailure(Failure failure) {
		super.testAssumptionFailure(failure);
	}

	/**
	 * Called when an atomic test has been ignored.
	 * 
	 * @param description
	 *            the description of the ignored test
	 */
	public void testIgnored(Description description) throws Exception {
		super.testIgnored(description);
	}

	/**
	 * 
	 * Called when an atomic test fails, or when a listener throws an exception.
	 * In the case of a failure of a test, the test handler is called with the
	 * failure in the same thread as the test.
	 *
	 * May be called without a corresponding testStarted if an exception is
	 * thrown in a RunListener or ignore listener.
	 * 
	 * @param failure
	 *            describes the test that failed and the exception that was
	 *            thrown
	 */
	public void testFailure(Failure failure) throws Exception {
		super.testFailure(failure);
	}
}
