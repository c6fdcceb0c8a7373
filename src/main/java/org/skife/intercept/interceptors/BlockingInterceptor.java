/*
 * Interceptor that rejects every call it covers by throwing UnsupportedOperationException with the
 * given message; it never yields, so the target method never runs.
 */
package org.skife.intercept.interceptors;

import java.lang.reflect.Method;

import org.skife.intercept.Interceptor;
import org.skife.intercept.InterceptorStack;

public class BlockingInterceptor implements Interceptor
{

    private String msg;

    public BlockingInterceptor(String msg)
    {
        this.msg = msg;
    }

    public Object intercept(Object o, Method method, Object[] args, InterceptorStack interceptorStack) throws Throwable
    {
        throw new UnsupportedOperationException(msg);
    }
}
