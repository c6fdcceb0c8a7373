/*
 * Bridges cglib to the interceptor chain: each intercepted call gets a new InterceptorStack
 * holding that method's interceptors, run against base rather than the proxy object passed in.
 */
package org.skife.intercept;

import java.lang.reflect.Method;

import net.sf.cglib.MethodInterceptor;
import net.sf.cglib.MethodProxy;

class InterceptionHandler implements MethodInterceptor
{

    private final Object base;
    private final MethodInterceptMatrix matrix;

    InterceptionHandler(Object base, MethodInterceptMatrix matrix)
    {
        this.base = base;
        this.matrix = matrix;
    }

    public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable
    {
        return new InterceptorStack(matrix.interceptsFor(method),
                base,
                method,
                args,
                proxy).yield();
    }
}
