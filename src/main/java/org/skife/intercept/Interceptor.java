/*
 * Callback run around a call; invoking stack.yield continues the chain.
 */
package org.skife.intercept;

import java.lang.reflect.Method;

public interface Interceptor
{
    public Object intercept(Object obj, Method method, Object[] args, InterceptorStack stack) throws Throwable;
}
