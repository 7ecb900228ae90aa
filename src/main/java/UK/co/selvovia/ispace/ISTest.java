package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.Copyright;
import UK.co.selvovia.flexinet.basecomms.binders.cache.Cache;
import UK.co.selvovia.flexinet.core.FlexiException;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.rex.binders.green.Green;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;
import UK.co.selvovia.flexinet.util.classes.ClassRepository;

/**
 * Providing client access to an information space.
 * <p>
 * Provides a method, {@link #init(boolean)}, to
 * set up the binders used by the other methods.
 * <p>
 * The other methods, {@link #name(Object, Class)},
 * {@link #grantName(Object, Class, String)},
 * {@link #resolve(String, Class)},
 * {@link #dropNames(Object, Class)} and
 * {@link #getTrader()} provide access to a subset of
 * the facilities available on flexinet.
 */

public class ISTest
{
	static
	{
		//
		// Print a copyright message.
		//

		Copyright.echo();
	}

	/**
	 * Set up the binders, unless this has already been done.
	 * If spawnJis is set and the ispace.storemanager property is
	 * given, that address is used as the seed for the green binder.
	 * @return false if already initialised, else true.
	 */
	public static boolean init(boolean spawnJis)
	{
		// A non-null binderTop marks initialisation as done, so later calls return false and leave
		// the binders unchanged.
		if (binderTop != null)
			return false;

		Cache cache = new Cache();
		Green seed = new Green();
		String seedAddress =
			System.getProperty("ispace.storemanager");

		//
		// Initialise green, optionally with a seed.
		//
		// If '-Dispace.storemanager=<address>' is used on the
		// command line, then that string is parsed to generate
		// a name for the ispace store manager.
		//

		if (spawnJis && (seedAddress != null))
			try
			{
				// A seed is used only when spawnJis is true and the property is set; otherwise
				// green starts unseeded. An unparsable address exits with status 1.
				seed.init(cache, seed.parseName(seedAddress));
			}
			catch (BadName e)
			{
				System.out.println("Startup failed - bad address: " +
						seedAddress);
				System.exit(1);
			}
		else
			seed.init(cache);

		// The cache is initialised over green after green is ready, which makes the cache the top
		// of the stack.
		cache.init(seed);

		// Assigned last, so a non-null value means both binders have been initialised.
		binderTop = cache;

		return true;
	}



	/**
	 * Return a name for an object, as a string.
	 * <p>
	 * @param object the object to name.
	 * @param jisClass the interface of the object to name for.
	 * @return the stringified name, or "BadName" if it cannot be stringified.
	 */
	public static String name(Object object, Class jisClass)
	{
		//
		// Initialise the information space if needed.
		//

		init(false);

		Name theName =
			binderTop.generateName(object,jisClass);
		try
		{
			// A name that cannot be stringified gives the string "BadName" instead of an
			// exception.
			return binderTop.stringifyName(theName);
		}
		catch (BadName e)
		{
			return "BadName";
		}

	}

	/**
	 * Impose a name on an object.
	 *
	 * @param object the object to name.
	 * @param jisClass the interface of the object to name for.
	 * @return the result of granting the name.
	 * @throws FlexiException if the name cannot be parsed or granted.
	 */
	public static boolean grantName(Object object, Class jisClass, String name)
	{
		//
		// Initialise the information space if needed.
		//

		init(false);

		try
		{
			// FlexiException is rethrown unchanged and anything else is wrapped. Callers see only
			// FlexiException, which must be unchecked, since no throws clause is declared.
			Name theName = binderTop.parseName(name);

			return binderTop.grantName(object, jisClass,
				theName);
		}
		catch (FlexiException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			//
			// Wrap anything else in a FlexiException.
			//

			throw new FlexiException(e);
		}
	}

	/**
	 * Resolve a name to an object reference.
	 * @param name name to resolve.
	 * @param jisClass the interface of the object to name for.
	 * @return the object the name resolves to.
	 */
	public static Object resolve(String name, Class jisClass)
	{
		init(false);

		try
		{
			Name theName = binderTop.parseName(name);

			return binderTop.resolveName(theName,
					jisClass);
		}
		catch (FlexiException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			//
			// Wrap anything else in a FlexiException.
			//

			throw new FlexiException(e);
		}
	}

	public static void dropNames(Object object, Class jisClass)
	{
		// Does not call init, so init must already have run; binderTop is used directly.
		binderTop.dropNames(object, jisClass);
	}

	public static FNetTrader getTrader()
	{
		init(false);

		// Each call builds a new FNetTrader over the current binder stack.
		return new FNetTrader(binderTop);
	}

/**
 * Add classloader to this information space.
 * @param classLoader the classLoader to be added to the information space. 
 */

	public static void addCodeBase(ClassLoader classLoader)
	{
		ClassRepository.addClassLoader(classLoader);
	}

/**
 * Add the classloader used to load the given object to this information space.
 * @param object the object to be added to the information space. 
 */

	public static void addCodeBase(Object object)
	{
		// Registers the class loader of the object's class.
		ClassRepository.addClassLoader(object.getClass().getClassLoader());
	}

	//
	// Top of the binder stack, set by init.
	//

	private static Binder binderTop;
}
