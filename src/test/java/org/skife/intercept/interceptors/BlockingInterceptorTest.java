/*
 * Checks that a BlockingInterceptor on Door.open throws UnsupportedOperationException carrying its
 * constructor message and leaves the wrapped Door untouched.
 */
package org.skife.intercept.interceptors;

import java.lang.reflect.Method;

import org.junit.Test;
import org.skife.intercept.InterceptionBroker;
import org.skife.intercept.Signature;

import static org.junit.Assert.*;

public class BlockingInterceptorTest
{
    public static class Door
    {
        /**
         * The flag is read after the call to tell whether the real open ran.
         */
        public boolean opened;

        public void open()
        {
            opened = true;
        }
    }

    @Test
    public void testBlockedCallThrowsTheMessageAndNeverReachesTheObject()
    {
        InterceptionBroker broker = new InterceptionBroker();
        broker.addInterceptor(new BlockingInterceptor("locked"), new Signature()
        {
            public boolean matches(Method m)
            {
                return m.getName().equals("open");
            }
        });
        Door door = new Door();
        try
        {
            ((Door) broker.wrap(door)).open();
            fail();
        }
        catch (UnsupportedOperationException x)
        {
            assertEquals("locked", x.getMessage());
        }
        // door is the unwrapped original, so its flag staying false shows the call never reached
        // it.
        assertFalse(door.opened);
    }
}
