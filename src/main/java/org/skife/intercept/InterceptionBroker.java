package org.skife.intercept;

import java.lang.reflect.Method;
import java.util.HashMap;

import net.sf.cglib.Enhancer;
import net.sf.cglib.Factory;
import net.sf.cglib.MethodInterceptor;
import net.sf.cglib.MethodProxy;

/**
 * A simple Aspect system. You instantiate Interceptors and send them into the broker with a Signature. They will then
 * gain a stack built from Interceptors which are available for the method being called. The Signature is pre processed
 * and doesn't have to match every method.
 *
 */
public class InterceptionBroker
{

    private final HashMap factories;
    private final InterceptorBuilder builder;

    public InterceptionBroker()
    {
        this.factories = new HashMap();
        this.builder = new InterceptorBuilder();
    }

    /**
     * Objects that already implement InterceptedObject are returned unchanged, so wrapping twice
     * never nests proxies.
     */
    public synchronized InterceptedObject wrap(final Object obj)
    {
        try
        {
            if (obj instanceof InterceptedObject)
            {
                return (InterceptedObject) obj;
            }
            else
            {
                Class clazz = obj.getClass();
                Factory factory = (Factory) factories.get(clazz);
                if (factory == null)
                {
                    // Registering first lets the new class pick up every interceptor added so far
                    // before its handler is built.
                    builder.register(clazz);

                    // The callback given here only serves as the template; each instance is made
                    // by the factory below with its own handler.
                    factory = (Factory) Enhancer.enhance(obj.getClass(), new Class[]{InterceptedObject.class}, new MethodInterceptor()
                    {
                        public Object intercept(Object o, Method method, Object[] args, MethodProxy proxy) throws Throwable
                        {
                            return proxy.invoke(obj, args);
                        }
                    });

                    // One generated proxy class per concrete class; later wraps of the same class
                    // reuse it.
                    factories.put(clazz, factory);
                }

                return (InterceptedObject) factory.newInstance(builder.build(clazz, obj));
            }
        }
        catch (Throwable x)
        {
            // Rethrows any Throwable unchanged, checked ones included, without wrapping; the
            // return only satisfies the compiler.
            throw this.<RuntimeException>rethrow(x);
        }
    }

    /**
     * Applies to classes already wrapped as well as to classes wrapped later.
     */
    public synchronized void addInterceptor(Class t, Signature s)
    {
        builder.addInterceptor(s, t);
    }

    public synchronized void addInterceptor(Interceptor t, Signature s)
    {
        builder.addInterceptor(s, t);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }

}
