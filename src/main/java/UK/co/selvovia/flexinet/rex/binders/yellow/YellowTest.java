package UK.co.selvovia.flexinet.rex.binders.yellow;

import UK.co.selvovia.flexinet.basecomms.binders.cache.Cache;
import UK.co.selvovia.flexinet.core.naming.Binder;

/**
 * Builds a Yellow binder wrapped in a Cache binder.
 */

public class YellowTest
    {
    public static Binder init()
        {
        Cache cache=new Cache();
	// The two binders refer to each other. Yellow gets the cache as its application binder, then
	// the cache wraps yellow. Callers use the returned cache.
	Yellow yellow=new Yellow();
	yellow.init(cache);
	cache.init(yellow);
	return cache;
        }
    }
