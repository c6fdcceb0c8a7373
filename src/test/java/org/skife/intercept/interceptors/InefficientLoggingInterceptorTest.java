/*
 * Captures the logging interceptor's output in a byte buffer and compares it with the exact
 * expected text. A call that returns produces an argument line and a result line. A call that
 * throws produces only the argument line, and the exception still reaches the caller.
 */
package org.skife.intercept.interceptors;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.skife.intercept.InterceptionBroker;
import org.skife.intercept.Signature;

import static org.junit.Assert.*;

public class InefficientLoggingInterceptorTest
{
    public static class Joiner
    {
        public String join(String a, String b)
        {
            return a + b;
        }

        public String fail(String a)
        {
            throw new IllegalStateException(a);
        }
    }

    @Test
    public void testLogsArgumentsAndResultAndOnlyArgumentsWhenTheCallThrows()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InterceptionBroker broker = new InterceptionBroker();
        // The PrintStream is built with autoflush on, and the buffer is read only at the end.
        broker.addInterceptor(new InefficientLoggingInterceptor(new PrintStream(bytes, true)), new Signature()
        {
            public boolean matches(Method m)
            {
                // Matches only methods declared by Joiner, so Object's inherited methods are never
                // logged.
                return m.getDeclaringClass() == Joiner.class;
            }
        });
        Joiner joiner = (Joiner) broker.wrap(new Joiner());
        String name = Joiner.class.getName();

        // A non-null argument is logged as its class followed by its value, while null is logged
        // as bare "null".
        assertEquals("anull", joiner.join("a", null));
        try
        {
            joiner.fail("x");
            fail();
        }
        catch (IllegalStateException x)
        {
            // expected
        }
        // Each logged line ends with the platform line separator, so the expected text is built
        // with it rather than a fixed newline.
        String nl = System.getProperty("line.separator");
        assertEquals(name + "#join invoked with args: {class java.lang.String: a, null}" + nl
                + name + "#join returned: anull" + nl
                + name + "#fail invoked with args: {class java.lang.String: x}" + nl, bytes.toString());
    }
}
