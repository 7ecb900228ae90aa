/*
 * Builds a Cache around a fresh Green binder, initializes each with the other, and returns the
 * cache.
 */
package UK.co.selvovia.flexinet.rex.binders.green;

import UK.co.selvovia.flexinet.basecomms.binders.cache.Cache;
import UK.co.selvovia.flexinet.core.naming.Binder;

public class GreenTest {
	public static Binder init()
	{
		Cache cache = new Cache();
		Green green = new Green();
		green.init(cache);
		cache.init(green);
		return cache;
	}
}
