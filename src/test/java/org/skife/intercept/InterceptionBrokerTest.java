/*
 * Exercises InterceptionBroker end to end through small target classes and interceptors. Wrapped
 * objects are subclass instances that forward to their own original object. Interceptors
 * registered with a Signature run in registration order on matching methods, whether the class was
 * wrapped before or after registration. Interceptors registered by class are created anew for each
 * call. An interceptor can yield with new arguments or return without yielding. Registration
 * during a wrap waits and then applies to the wrapped class.
 */
package org.skife.intercept;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.*;

public class InterceptionBrokerTest
{
    /**
     * The name field lets tests check that each wrapper reaches its own delegate, and calls counts
     * echo invocations so a test can tell whether the real object ran.
     */
    public static class Target
    {
        public String name;
        public int calls;

        public Target()
        {
        }

        public Target(String name)
        {
            this.name = name;
        }

        public String name()
        {
            return name;
        }

        public Object echo(Object o)
        {
            ++calls;
            return o;
        }
    }

    /**
     * A second class to wrap, so the same interceptors can be checked on a class wrapped after
     * they were registered.
     */
    public static class SubTarget extends Target
    {
    }

    /**
     * Appends its tag to a shared log and then yields, so later interceptors and the target still
     * run; the log order shows the order the chain ran in.
     */
    public static class Recorder implements Interceptor
    {
        private final List log;
        private final String tag;

        public Recorder(List log, String tag)
        {
            this.log = log;
            this.tag = tag;
        }

        public Object intercept(Object obj, Method method, Object[] args, InterceptorStack stack) throws Throwable
        {
            log.add(tag);
            return stack.yield();
        }
    }

    /**
     * Never yields, so the target is not called, and it returns its own running count: a fresh
     * instance always answers 1, while a reused one would answer 1, 2, and so on.
     */
    public static class Counting implements Interceptor
    {
        private int calls;

        public Object intercept(Object obj, Method method, Object[] args, InterceptorStack stack) throws Throwable
        {
            return new Integer(++calls);
        }
    }

    /**
     * Has no no-argument constructor, so when it is registered by class the broker cannot
     * instantiate it at call time.
     */
    public static class NoDefaultConstructor extends Counting
    {
        public NoDefaultConstructor(String s)
        {
        }
    }

    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * broker.
     */
    private final InterceptionBroker broker = new InterceptionBroker();

    /**
     * Matches on the method name alone, ignoring parameters, return type and declaring class.
     */
    private static Signature named(final String name)
    {
        return new Signature()
        {
            public boolean matches(Method m)
            {
                return m.getName().equals(name);
            }
        };
    }

    @Test
    public void testWrapSubclassesOncePerClassAndCallsEachOwnObject()
    {
        // wrap is declared to return InterceptedObject, and the instanceof check shows the result
        // is also a Target subclass.
        InterceptedObject a = broker.wrap(new Target("a"));
        Target b = (Target) broker.wrap(new Target("b"));

        assertTrue(a instanceof Target);
        // Wrapping an object that is already wrapped returns that same object rather than a
        // wrapper around it.
        assertSame(a, broker.wrap(a));
        // Both wrappers share one class, yet the name checks below show each forwards to its own
        // Target.
        assertSame(a.getClass(), b.getClass());
        assertEquals("a", ((Target) a).name());
        assertEquals("b", b.name());
    }

    @Test
    public void testSharedInterceptorsRunInOrderOnMatchingMethodsOfClassesWrappedBeforeAndAfter()
    {
        List log = new ArrayList();
        // Wrapped before any interceptor exists, so the two registrations that follow must still
        // reach this wrapper.
        Target before = (Target) broker.wrap(new Target("x"));
        broker.addInterceptor(new Recorder(log, "first"), named("name"));
        broker.addInterceptor(new Recorder(log, "second"), named("name"));
        Target after = (Target) broker.wrap(new SubTarget());

        assertEquals("x", before.name());
        // echo does not match "name", so it passes straight through and adds nothing to the log.
        assertEquals("y", before.echo("y"));
        // SubTarget is built with the no-argument constructor, so name is null; the interceptors
        // still run on it.
        assertNull(after.name());
        // Two calls to name each run first, then second, which gives four entries in registration
        // order.
        assertEquals(Arrays.asList(new String[]{"first", "second", "first", "second"}), log);
    }

    @Test
    public void testInterceptorClassIsInstantiatedOnEveryCall()
    {
        // Registered by class rather than by instance, so each echo call gets a new Counting, and
        // both calls return 1.
        broker.addInterceptor(Counting.class, named("echo"));
        Target t = (Target) broker.wrap(new Target());

        assertEquals(new Integer(1), t.echo("a"));
        assertEquals(new Integer(1), t.echo("b"));

        // Added after the wrap; the missing constructor shows up only when name is called, as a
        // RuntimeException caused by InstantiationException.
        broker.addInterceptor(NoDefaultConstructor.class, named("name"));
        try
        {
            t.name();
            fail();
        }
        catch (RuntimeException x)
        {
            assertTrue(x.getCause() instanceof InstantiationException);
        }
    }

    @Test
    public void testYieldPassesNewArgumentsAndReturningWithoutYieldStopsTheChain()
    {
        broker.addInterceptor(new Interceptor()
        {
            public Object intercept(Object obj, Method method, Object[] args, InterceptorStack stack) throws Throwable
            {
                // Yields with a replacement argument array, so the target's echo receives and
                // returns "changed" instead of "original".
                return stack.yield(obj, method, new Object[]{"changed"});
            }
        }, named("echo"));
        assertEquals("changed", ((Target) broker.wrap(new Target())).echo("original"));

        // A separate broker keeps the argument-changing interceptor above off this call.
        InterceptionBroker stopping = new InterceptionBroker();
        stopping.addInterceptor(new Interceptor()
        {
            public Object intercept(Object obj, Method method, Object[] args, InterceptorStack stack)
            {
                return "stopped";
            }
        }, named("echo"));
        Target t = new Target();
        assertEquals("stopped", ((Target) stopping.wrap(t)).echo("original"));
        // The target's counter stays at 0, which shows the chain stopped before the real object.
        assertEquals(0, t.calls);
    }

    @Test
    public void testInterceptorAddedWhileAClassIsWrappedWaitsAndAppliesToIt() throws Exception
    {
        final List log = new ArrayList();
        // replaying fires when the signature is first consulted during the wrap; added fires once
        // the second interceptor has been registered.
        final CountDownLatch replaying = new CountDownLatch(1);
        final CountDownLatch added = new CountDownLatch(1);
        broker.addInterceptor(new Recorder(log, "first"), new Signature()
        {
            public boolean matches(Method m)
            {
                // Only the first match check blocks: it releases the adder thread, then waits up
                // to 500 ms, so the add is attempted while the wrap is still checking signatures.
                if (replaying.getCount() > 0)
                {
                    replaying.countDown();
                    try
                    {
                        // If addInterceptor waits for the wrap in progress, this wait ends by
                        // timeout rather than deadlocking; later match checks find the count at 0
                        // and return at once.
                        added.await(500, TimeUnit.MILLISECONDS);
                    }
                    catch (InterruptedException x)
                    {
                    }
                }
                return m.getName().equals("name");
            }
        });
        Thread adder = new Thread()
        {
            public void run()
            {
                try
                {
                    replaying.await();
                }
                catch (InterruptedException x)
                {
                }
                // Runs only after the wrap has started matching signatures.
                broker.addInterceptor(new Recorder(log, "second"), named("name"));
                added.countDown();
            }
        };
        adder.start();
        Target t = (Target) broker.wrap(new Target("z"));
        // Joining guarantees the second registration has finished before name is called.
        adder.join();

        assertEquals("z", t.name());
        // Both tags appear in order, so the interceptor added during the wrap applies to the class
        // being wrapped.
        assertEquals(Arrays.asList(new String[]{"first", "second"}), log);
    }
}
