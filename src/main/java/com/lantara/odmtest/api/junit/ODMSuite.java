/*
 * JUnit suite that builds its children by scanning the directory the suite class was loaded from.
 * It recursively lists class files, loads each class, keeps the concrete ones carrying
 * RuleAppPath, and wraps each in an ODMRunner. Only directory-based class locations are supported;
 * a non-file location fails the suite's construction.
 */
package com.lantara.odmtest.api.junit;

import com.lantara.odmtest.api.core.RuleAppPath;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.runner.Runner;
import org.junit.runners.Suite;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.RunnerBuilder;

public class ODMSuite extends Suite
{
    
    protected ODMSuite(Class<?> klass, Class<?>[] annotatedClasses)
        throws InitializationError
    {
        super(klass, annotatedClasses);
    }

    protected ODMSuite(Class<?> klass, List<Runner> runners)
        throws InitializationError
    {
        super(klass, runners);
    }

    public ODMSuite(Class<?> klass, RunnerBuilder builder)
        throws InitializationError
    {
        super(klass, buildRunners(buildTestClasses(klass)));
    }

    protected ODMSuite(RunnerBuilder builder, Class<?> klass,
        Class<?>[] suiteClasses) throws InitializationError
    {
        super(builder, klass, suiteClasses);
    }

    public ODMSuite(RunnerBuilder builder, Class<?>[] classes)
        throws InitializationError
    {
        super(builder, classes);
    }

    /**
     * One ODMRunner per discovered class, in discovery order; an InitializationError from any
     * class aborts the whole suite.
     */
    protected static List<Runner> buildRunners(List<Class<?>> testClasses)
        throws InitializationError
    {
        List<Runner> runners = new LinkedList<Runner>();

        for (Class<?> testClass : testClasses)
            runners.add(new ODMRunner(testClass));

        return runners;
    }

    protected static List<Class<?>> buildTestClasses(Class<?> suiteClass)
    {
        try
        {
            // The code source root, such as a classes output directory, is the starting point, so
            // only classes under the same root as the suite are found.
            URL location = suiteClass.getProtectionDomain().getCodeSource()
                .getLocation();

            if (location.toString().startsWith("file:"))
            {
                File classDir = new File(location.toURI());

                return traverse(classDir, "");
            }
            else
                throw new RuntimeException("Cannot handle resource under '"
                    + location + "' now");
        }
        catch (Throwable e)
        {
            // Any failure, including URI conversion errors, reaches JUnit unwrapped.
            throw rethrow(e);
        }
    }

    /**
     * Prefix is the dotted package path built so far: descending from the root into com then
     * lantara yields prefix "com.lantara.", so Foo.class becomes "com.lantara.Foo".
     */
    protected static List<Class<?>> traverse(File classDir, String prefix)
    {
        List<Class<?>> result = new ArrayList<Class<?>>();

        File[] subFiles = classDir.listFiles(new RuleTestFileFilter());

        // listFiles returns null when the path is not a readable directory; an empty list is
        // returned instead.
        if (subFiles == null)
        {
            Logger.getGlobal().info("No files found");
            return result;
        }

        for (File subFile : subFiles)
        {
            String name = subFile.getName();

            if (subFile.isDirectory())
                result.addAll(traverse(subFile, prefix + name + "."));
            else
            {
                int ixOfDot = name.lastIndexOf('.');
                // Stripping from the last dot turns "Outer$Inner.class" into "Outer$Inner", a
                // binary name Class.forName accepts.
                String className = prefix + name.substring(0, ixOfDot);

                try
                {
                    // Class.forName initializes the class, so static initializers of every scanned
                    // class run during suite construction.
                    Class<?> klass = Class.forName(className);
                    // Because RuleAppPath is @Inherited, concrete subclasses of an annotated
                    // abstract base are picked up too.
                    if ( klass.getAnnotation(RuleAppPath.class) != null && !Modifier.isAbstract( klass.getModifiers()))
                    {
                        result.add(klass);
                        Logger.getGlobal().info("class '" + className + "' is added into rule test suite for testing");
                    }

                }
                catch (Exception | LinkageError e)
                {
                    // ignore exception
                }
            }
        }

        return result;
    }

    // Rethrows any throwable unchanged without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable propagates; the
        // RuntimeException return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }

    public static class RuleTestFileFilter implements FileFilter
    {
        protected RuleTestFileFilter()
        {
        }

        @Override
        public boolean accept(File pathname)
        {
            // Directories pass so traverse can recurse; other files pass only with a .class
            // suffix.
            if (!pathname.isDirectory() && !pathname.getName().endsWith(".class"))
                return false;

            return true;
        }
    }
}
