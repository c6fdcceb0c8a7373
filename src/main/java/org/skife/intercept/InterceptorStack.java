/*
 * Walks one call through its interceptors: next starts at 0, each yield hands control to the next
 * interceptor, and after the last one it invokes the target on base.
 */
package org.skife.intercept;

import java.lang.reflect.Method;

import net.sf.cglib.MethodProxy;

public class InterceptorStack
{

    private Interceptor[] intercepts;
    private int next;
    private Method method;
    private Object base;
    private Object[] args;
    private MethodProxy proxy;

    InterceptorStack(Interceptor[] intercepts, Object base, Method method, Object[] args, MethodProxy proxy)
    {
        this.method = method;
        this.intercepts = intercepts;
        this.args = args;
        this.base = base;
        this.proxy = proxy;
    }

    public Object yield() throws Throwable
    {
        // With two interceptors, the third yield reaches here; an interceptor that never yields
        // keeps the target from running.
        if (next == intercepts.length)
        {
            return proxy.invoke(base, args);
        }
        else
        {
            return intercepts[next++].intercept(base, method, args, this);
        }
    }

    public Object yield(Object base, Method method, Object[] args) throws Throwable
    {
        // New values reach later interceptors and the final invoke, but proxy stays fixed.
        this.base = base;
        this.method = method;
        this.args = args;

        return yield();
    }
}
