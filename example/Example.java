/*
 * Builds one broker with two interceptors on Greeter: a logging interceptor on greet(String) and a
 * blocking interceptor on shout(String). It then wraps a Greeter and calls both methods through
 * the wrapper.
 */
import org.skife.intercept.InterceptionBroker;
import org.skife.intercept.interceptors.BlockingInterceptor;
import org.skife.intercept.interceptors.InefficientLoggingInterceptor;
import org.skife.intercept.signatures.StrictSignature;

/**
 * Logs every call to greet, blocks every call to shout.
 */
public class Example
{
    public static class Greeter
    {
        public String greet(String name)
        {
            return "Hello, " + name;
        }

        public String shout(String name)
        {
            return "HELLO, " + name;
        }
    }

    public static void main(String[] args)
    {
        InterceptionBroker broker = new InterceptionBroker();
        // StrictSignature needs the declaring class, method name, parameter types and return type
        // to agree, so only Greeter's greet(String) returning String matches.
        broker.addInterceptor(new InefficientLoggingInterceptor(),
                new StrictSignature(Greeter.class, "greet", new Class[]{String.class}, String.class));
        broker.addInterceptor(new BlockingInterceptor("shouting is not allowed"),
                new StrictSignature(Greeter.class, "shout", new Class[]{String.class}, String.class));

        // Both interceptors are registered before wrap, and wrap returns a subclass of Greeter,
        // which makes the cast valid.
        Greeter greeter = (Greeter) broker.wrap(new Greeter());
        System.out.println(greeter.greet("Ann"));
        System.out.println(greeter.greet("Bob"));
        try
        {
            // The blocked call throws UnsupportedOperationException with the interceptor's message
            // instead of returning a greeting.
            greeter.shout("Ann");
        }
        catch (UnsupportedOperationException e)
        {
            System.out.println("blocked: " + e.getMessage());
        }
    }
}
