/*
 * Records, for each public method of a class, which interceptor sources apply, and hands back
 * interceptors for a method on request. Each consider call checks a Signature against all methods
 * from getMethods and appends one wrapper per match. interceptsFor turns the stored wrappers into
 * Interceptors in registration order. Writes are synchronized; reads go straight to the concurrent
 * map.
 */
package org.skife.intercept;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MethodInterceptMatrix
{
    private final Class interfaze;
    /**
     * Method to Wrapper array; each update stores a new array, so unsynchronized readers never see
     * one half filled.
     */
    private final Map wrappers;

    public MethodInterceptMatrix(Class interfaze)
    {
        this.interfaze = interfaze;
        this.wrappers = new ConcurrentHashMap();
    }

    public synchronized void consider(Signature s, Class t)
    {
        Method[] methods = interfaze.getMethods();
        for (int i = 0, len = methods.length; i < len; ++i)
        {
            if (s.matches(methods[i]))
            {
                Wrapper[] array = (Wrapper[]) wrappers.get(methods[i]);
                if(array == null)
                {
                    array = new Wrapper[0];
                }

                // Grows by one and appends: after three matching registrations a method holds
                // three wrappers, oldest at index 0.
                Wrapper[] wrys = new Wrapper[array.length + 1];
                System.arraycopy(array, 0, wrys, 0, array.length);
                wrys[wrys.length - 1] = new FactoryWrapper(t);

                wrappers.put(methods[i], wrys);
            }
        }
    }

    public synchronized void consider(Signature s, Interceptor i)
    {
        Method[] methods = interfaze.getMethods();
        for (int j = 0, len = methods.length; j < len; ++j)
        {
            if (s.matches(methods[j]))
            {
                Wrapper[] array = (Wrapper[]) wrappers.get(methods[j]);
                if(array == null)
                {
                    array = new Wrapper[0];
                }

                Wrapper[] wrys = new Wrapper[array.length + 1];
                System.arraycopy(array, 0, wrys, 0, array.length);
                wrys[wrys.length - 1] = new SingletonWrapper(i);

                wrappers.put(methods[j], wrys);
            }
        }
    }

    /**
     * Called once per intercepted call; class-based wrappers create a new interceptor each time,
     * singleton wrappers return the stored one.
     */
    public Interceptor[] interceptsFor(Method m) throws IllegalAccessException, InstantiationException
    {
        Wrapper[] wrys = (Wrapper[]) wrappers.get(m);
        if(wrys == null)
        {
            // Unmatched methods get an empty array, so the stack goes straight to the target.
            return new Interceptor[0];
        }
        else
        {
            Interceptor[] interceptors = new Interceptor[wrys.length];
            for(int j = 0, len = interceptors.length; j < len; ++j)
            {
                interceptors[j] = wrys[j].getIntercept();
            }

            return interceptors;
        }
    }

    private static interface Wrapper
    {
        public Interceptor getIntercept() throws IllegalAccessException, InstantiationException;
    }

    private static class FactoryWrapper implements Wrapper
    {
        private final Class clazz;

        FactoryWrapper(Class clazz)
        {
            this.clazz = clazz;
        }

        public Interceptor getIntercept() throws IllegalAccessException, InstantiationException
        {
            // Fails with InstantiationException or IllegalAccessException when the class has no
            // accessible no-argument constructor.
            return (Interceptor) clazz.newInstance();
        }
    }

    private static class SingletonWrapper implements Wrapper
    {
        private final Interceptor singleton;

        SingletonWrapper(Interceptor singleton)
        {
            this.singleton = singleton;
        }

        public Interceptor getIntercept()
        {
            return singleton;
        }
    }
}
