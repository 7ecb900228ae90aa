/*
 * Wires a test binder stack in which a ClassChoice routes "green" names to a Green binder and
 * "iiop" names to an IIOP binder on port 0, each behind a Cache. The Green cache is returned as
 * the top binder and also serves as the IIOP binder's session generator and resolver.
 */
package UK.co.selvovia.flexinet.giop.binders.iiop;

import UK.co.selvovia.flexinet.basecomms.binders.cache.Cache;
import UK.co.selvovia.flexinet.basecomms.binders.classchoice.ClassChoice;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapperBasic;
import UK.co.selvovia.flexinet.rex.binders.green.Green;

public class GreenAndIIOPTest
{
	public static Binder init()
	{
		ClassChoice choice = new ClassChoice();
		Green local = new Green();
		Cache cacheGreen = new Cache();
		Cache cacheIIOP = new Cache();
		// A null qos gives the binder maxConnections 0 and no thread pool.
		BinderIIOP remote = BinderIIOP.create(cacheGreen, cacheGreen, cacheIIOP, 0, IDLmapperBasic.mapper, null);
		local.init(cacheGreen);
		cacheGreen.init(choice);
		cacheIIOP.init(remote);
		choice.setGenerator("green", local);
		choice.setResolver("green", local);
		choice.setGenerator("iiop", cacheIIOP);
		choice.setResolver("iiop", cacheIIOP);
		return cacheGreen;
	}
}
