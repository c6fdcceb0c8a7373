/*
 * Prints each call's arguments, passes control down the stack, then prints the result and returns
 * it unchanged.
 */
package org.skife.intercept.interceptors;

import java.io.PrintStream;
import java.lang.reflect.Method;

import org.skife.intercept.Interceptor;
import org.skife.intercept.InterceptorStack;

/**
 * This interceptor WILL ALLOCATE MEMORY AND BURN CPU TIME! Use with care.
 */
public class InefficientLoggingInterceptor implements Interceptor
{
    private PrintStream out;

    public InefficientLoggingInterceptor()
    {
        this(System.out);
    }

    public InefficientLoggingInterceptor(PrintStream out)
    {
        this.out = out;
    }


    public Object intercept(Object obj, Method method, Object[] args, InterceptorStack stack) throws Throwable
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < args.length; ++i)
        {
            // A non-null argument prints as its class and then its value, for example "class
            // java.lang.Integer: 5"; a null prints as null, and commas go only between entries.
            buf.append(args[i] == null ? "null" : args[i].getClass().toString() + ": " + args[i]);
            if (i != args.length - 1)
            {
                buf.append(", ");
            }
        }
        out.println(method.getDeclaringClass().getName() +
            "#" +
            method.getName() +
            " invoked with args: {" +
            buf.toString() +
            "}");

        // If a later interceptor or the target throws, the exception propagates and no return line
        // is printed.
        Object returns = stack.yield();
        out.println(method.getDeclaringClass().getName() +
            "#" +
            method.getName() +
            " returned: " +
            returns);
        return returns;
    }
}
