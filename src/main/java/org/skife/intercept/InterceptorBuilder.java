package org.skife.intercept;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Builds effecient InterceptionHanders to make things fast(er) for end use.
 */
class InterceptorBuilder
{
    private final HashMap matrices;
    private final List intercepts;

    public InterceptorBuilder()
    {
        this.matrices = new HashMap();
        this.intercepts = new LinkedList();
    }

    /**
     * register a class.
     * @param clazz Our class
     */
    public void register(Class clazz)
    {
        // Replaces any matrix previously held for this class.
        MethodInterceptMatrix matrix = new MethodInterceptMatrix(clazz);
        matrices.put(clazz, matrix);

        // iterate through all current interceptors to see if they match the newly adopted class
        Iterator keys = intercepts.iterator();
        // Replays every interceptor in the order it was added, so ordering matches classes
        // registered before the add.
        while(keys.hasNext())
        {
            Object[] pair = (Object[]) keys.next();
            // if type class, or interceptor
            if(pair[1] instanceof Class)
            {
                matrix.consider((Signature) pair[0], (Class) pair[1]);
            }
            else
            {
            matrix.consider((Signature) pair[0], (Interceptor) pair[1]);
            }
        }
    }

    /**
     * add an interceptor
     * @param s Signature to match
     * @param interceptor interceptor
     */
    public synchronized void addInterceptor(Signature s, Class interceptor)
    {
        // Stored as a signature and interceptor pair; a Class element is told apart from an
        // instance when replayed.
        intercepts.add(new Object[]{s, interceptor});
        Set keys = matrices.keySet();
        Iterator i = keys.iterator();
        while(i.hasNext())
        {
            ((MethodInterceptMatrix)matrices.get(i.next())).consider(s, interceptor);
        }
    }

    /**
     * add an interceptor
     * @param s Signature to match
     * @param interceptor InterInterceptor
     */
    public synchronized void addInterceptor(Signature s, Interceptor interceptor)
    {
        intercepts.add(new Object[]{s, interceptor});
        Set keys = matrices.keySet();
        Iterator i = keys.iterator();
        while(i.hasNext())
        {
            ((MethodInterceptMatrix)matrices.get(i.next())).consider(s, interceptor);
        }
    }

    /**
     * builds an InterceptionHandler with the needed interceptors
     * @param c class of the base object
     * @param o base object
     * @return an InterceptionHandler for this object/class pair
     */
    public InterceptionHandler build(Class c, Object o)
    {
        // Null for a class never registered; the handler would then fail on its first call.
        MethodInterceptMatrix matrix = (MethodInterceptMatrix) matrices.get(c);

        return new InterceptionHandler(o, matrix);
    }

}
