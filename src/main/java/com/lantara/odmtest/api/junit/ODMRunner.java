/*
 * JUnit 4 runner for a single test class that, before running, attaches the listener obtained from
 * ODMRunListener.getInstance to the run notifier.
 */
package com.lantara.odmtest.api.junit;

import com.lantara.odmtest.impl.junit.ODMRunListener;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

public class ODMRunner extends BlockJUnit4ClassRunner
{

    /**
     * Set on the first run call, so this runner registers the listener only once.
     */
    private ODMRunListener listener = null;

    public ODMRunner(Class klass) throws InitializationError
    {
        super(klass);

    }

    @Override
    public void run(RunNotifier notifier)
    {
        if (listener == null)
        {
            listener = ODMRunListener.getInstance();
            // Removing before adding keeps the same listener object from being registered twice on
            // a notifier shared by several runners.
            notifier.removeListener( listener );
            notifier.addListener( listener );
        }
        super.run(notifier);
    }

}
