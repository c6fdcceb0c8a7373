/*
 * Registers one recording interceptor per StrictSignature on a single broker, then calls a
 * declared and an inherited method on a wrapped Sub. Each interceptor records its index and
 * yields, so calls still return normally. Only the signature whose declaring class, name,
 * parameter types and return type all agree should fire.
 */
package org.skife.intercept.signatures;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.skife.intercept.InterceptionBroker;
import org.skife.intercept.Interceptor;
import org.skife.intercept.InterceptorStack;

import static org.junit.Assert.*;

public class StrictSignatureTest
{
    public static class Base
    {
        public String inherited()
        {
            return "inherited";
        }
    }

    /**
     * Sub declares greet but only inherits inherited from Base, so the declaring class decides
     * both cases.
     */
    public static class Sub extends Base
    {
        public String greet(String name)
        {
            return name;
        }
    }

    private static final Class[] STRING = new Class[]{String.class};

    @Test
    public void testMatchesOnlyWhenDeclaringClassNameParametersAndReturnTypeAllAgree()
    {
        InterceptionBroker broker = new InterceptionBroker();
        final List matched = new ArrayList();
        // Index 0 matches exactly; 1 names the wrong declaring class, 2 a wrong name, 3 an Object
        // parameter instead of String, 4 an Object return type, and 5 Sub for a method Base
        // declares.
        StrictSignature[] signatures = new StrictSignature[]{
            new StrictSignature(Sub.class, "greet", STRING, String.class),
            new StrictSignature(Base.class, "greet", STRING, String.class),
            new StrictSignature(Sub.class, "greets", STRING, String.class),
            new StrictSignature(Sub.class, "greet", new Class[]{Object.class}, String.class),
            new StrictSignature(Sub.class, "greet", STRING, Object.class),
            new StrictSignature(Sub.class, "inherited", new Class[0], String.class)
        };
        for (int i = 0; i < signatures.length; ++i)
        {
            // The anonymous interceptor can read only final locals, so the loop index is copied
            // into one.
            final Integer index = new Integer(i);
            broker.addInterceptor(new Interceptor()
            {
                public Object intercept(Object obj, Method method, Object[] args, InterceptorStack stack) throws Throwable
                {
                    matched.add(index);
                    return stack.yield();
                }
            }, signatures[i]);
        }
        Sub sub = (Sub) broker.wrap(new Sub());

        assertEquals("a", sub.greet("a"));
        // inherited still returns its value through the wrapper, even though no interceptor fires
        // for it.
        assertEquals("inherited", sub.inherited());
        // Across both calls, only index 0 is recorded.
        assertEquals(Arrays.asList(new Integer[]{new Integer(0)}), matched);
    }
}
