package UK.co.selvovia.flexinet.test;

import UK.co.selvovia.flexinet.Copyright;
import UK.co.selvovia.flexinet.core.FlexiException;
import UK.co.selvovia.flexinet.core.call.MethodUtil;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Provides initialization and other support output for the
 * UK.co.selvovia.flexinet.rex package.<p>
 * 
 * Checks whether the runtime system property
 * "flexinet.binderinit" is set - if not, a standard
 * Green initialization is performed. Otherwise, flexinet.binderinit
 * is assumed to name the class for the binder to be initialized - 
 * the static init() method of that class is called and the value
 * returned is stored in the static field FNetTest.binderTop.<p>
 */

public class FNetTest
{

    //calling echo will set off the copyright notice
    static {
        Copyright.echo();
    }

    //the binder object first generated
    private static Binder binderTop;

    //the default Green test binder class, loaded lazily
    static Class greenTestClass = null;

    /**
     * Initialize the flexi system.<p>
     *
     * A Binder is generated and saved in the binderTop static variable.<p>
     * @param c the binder class used when the flexinet.binderinit property is not set;
     *	if this is also null the standard Green test binder is used
     * @return boolean, true if the init was done, false if it had already been done
     */
    public static synchronized boolean init(Class c)
    {

        // binderTop is set only once. Later calls keep the first binder, return false and ignore
        // the class argument.
        if (binderTop != null)
            return false;

        // The property overrides the argument c. c is used only when flexinet.binderinit is
        // absent.
        String name = System.getProperty("flexinet.binderinit");

        try {
            if (name == null)
            {
                // The Green test class is looked up once and kept in greenTestClass for later
                // calls that pass null.
                if (c == null)
                    c = greenTestClass != null ? greenTestClass : (greenTestClass=classForName("UK.co.selvovia.flexinet.rex.binders.green.GreenTest"));
                    
                internalInit(c);

            }
            else
            {
                // The named binder class is found through ClassRepository, so loaders added by
                // addCodeBase can supply it.
                c=ClassRepository.forName(name);

                internalInit(c);
            }
        }
        catch (InvocationTargetException e)
        {
            // The wrapped exception is whatever the binder's own init threw. Its trace is printed
            // first, then where it was caught.
            System.err.println("Binder initialization threw exception:");
            e.getTargetException().printStackTrace();
            System.err.println("Caught at:");
            e.printStackTrace();
            System.exit(1);
        }
        catch (Exception e)
        {
            // Any other failure, including a failed lookup or a result that is not a Binder, ends
            // the process with status 1. So init never returns false because of an error.
            System.err.println("Exception during binder initialization");
            e.printStackTrace();
            System.exit(1);
        }

        return true;
    }

    /**
     * Actually perform the intialization of the flexi system.
     *
     * @param c the class for the binder initialization
     */
    private static void internalInit(Class c)throws Exception
    {
        //get an invocable java object
        Method init=MethodUtil.lookup(c,"init");

        Object[] empty={};
        // The binder class's static init is called with no arguments. Its result must be a Binder,
        // or the cast fails.
        binderTop = (Binder)init.invoke(null,empty);
 
    }    

    /**
     * Public interface for converting an object reference to its
     * FlexiName. If the FlexiSystem has not been initialized, the name() method performs
     * a default initialization for the green binder - this is further
     * described in the documentation for FNetTest.init()
     *
     * @param ref the object reference to convert
     * @param iface the interface (class object) for the conversion
     */

    public static String name(Object ref, Class iface)
    {

        // Once a binder exists this returns at once, so calling it on every use costs only a null
        // check.
        init(null);


        //call the binder
        Name name = binderTop.generateName(ref,iface);

        String s;
        try
        {
            //call the binder
            s=binderTop.stringifyName(name);
        }
        catch (BadName e)
        {
            // A name that cannot be stringified gives the literal text "BadName" rather than an
            // exception.
            s="BadName";
        }

        return s;
    }

    /**
     * Given a simple string naming an object,
     * returns the object reference. If the FlexiSystem has not been initialized,
     * the resolve() method performs a default initialization for the green binder
     * - this is further described in the documentation for FNetTest.init()
     * @param name the flexi name string
     * @param iface the interface for the resolve
     */
    public static Object resolve(String name, Class iface)
    {


        init(null);


        try
        {
            //call the binder
            Name name1 = binderTop.parseName(name);
            Object o = binderTop.resolveName(name1, iface);
            return o;
        }
        catch (FlexiException e)
        {
            // A FlexiException passes through unchanged. Anything else is wrapped in one, so
            // callers only ever see FlexiException.
            throw e;
        }
        catch (Exception e)
        {
            throw new FlexiException(e);
        }

    }

    /**
     * Drops the names held by the current binder for the given ref and interface.
     * @param ref the object reference
     * @param iface the interface
     */
    public static void dropNames(Object ref, Class iface)
    {
        // Unlike name, resolve and getTrader, this does not call init, so binderTop must already
        // be set.
        binderTop.dropNames(ref, iface);
    }

    /**
     * Returns a FNetTrader using the current binder.
     * Tries to initialize if necessary.<p>
     * @return FNetTrader the trader object
     */
    public static FNetTrader getTrader()
    {
        init(null);

        // A new wrapper is built on each call. It resolves the trader from the flexinet.trader
        // property.
        FNetTrader trader = new FNetTrader(binderTop);
        return trader;

    }


    /**
     * Adds the given classLoader to the class repository path.
     * @param loader a class loader for later calling
     *
     */
    public static void addCodeBase(ClassLoader loader)
    {
        ClassRepository.addClassLoader(loader);
    }

    /**
     * Adds the class loader of the object to the class repository path.
     * @param o the object whose class loader is added
     *
     */
    public static void addCodeBase(Object o)
    {
        ClassLoader loader = o.getClass().getClassLoader();
        ClassRepository.addClassLoader(loader);
    }
    
    
    static Class classForName(String name)
    {
        // The checked ClassNotFoundException becomes an error, so the lookup can be used inside an
        // expression.
        try { return Class.forName(name); } catch (ClassNotFoundException e){throw new NoClassDefFoundError(e.getMessage());}
    }

}
