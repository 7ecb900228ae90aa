/*
 * Builds the same Green and IIOP binder stack as GreenAndIIOPTest, with ClassChoice routing
 * through two caches and the Green cache returned as the top binder. The difference is a qos list
 * that gives the IIOP binder a recycled thread pool, and the "iiop" entries are registered before
 * the "green" ones.
 */
package UK.co.selvovia.flexinet.giop.binders.iiop;

import UK.co.selvovia.flexinet.basecomms.binders.cache.Cache;
import UK.co.selvovia.flexinet.basecomms.binders.classchoice.ClassChoice;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapperBasic;
import UK.co.selvovia.flexinet.rex.binders.green.Green;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

public class IIOPandGreenTest
{
	public static Binder init()
	{
		ClassChoice choice = new ClassChoice();
		Green local = new Green();
		Cache cacheGreen = new Cache();
		Cache cacheIIOP = new Cache();
		FlexiProps props = new FlexiProps();
		// Only the thread manager is set, so maxConnections keeps its default of 0.
		props.setProperty(BinderIIOP.threadManagerKey, new RecyclePoolManager(20));
		// Because this qos list is not null, createInternal's lookup cannot reuse a binder created
		// earlier with a null qos, such as the one from GreenAndIIOPTest.
		BinderIIOP remote = BinderIIOP.create(cacheGreen, cacheGreen, cacheIIOP, 0, IDLmapperBasic.mapper, props);
		local.init(cacheGreen);
		cacheGreen.init(choice);
		cacheIIOP.init(remote);
		choice.setGenerator("iiop", cacheIIOP);
		choice.setResolver("iiop", cacheIIOP);
		choice.setGenerator("green", local);
		choice.setResolver("green", local);
		return cacheGreen;
	}
}
