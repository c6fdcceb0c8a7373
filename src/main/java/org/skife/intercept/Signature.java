/*
 * Predicate choosing which methods an interceptor applies to.
 */
package org.skife.intercept;

import java.lang.reflect.Method;

public interface Signature
{
    public boolean matches(Method m);
}
