package UK.co.selvovia.flexinet.trivtrader.service;

import UK.co.selvovia.flexinet.basecomms.binders.cache.Cache;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.rex.binders.green.UniformGreen;
import UK.co.selvovia.flexinet.trivtrader.binders.FakeResolver;
import UK.co.selvovia.flexinet.trivtrader.layers.TrRefDeSerializerPool;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.util.Hashtable;

/**
 * @see Trader
 */

public class TrivTrader implements Trader
{
	//the hash table for recording the tagged reference for each name
	private  Hashtable hash = new Hashtable();

	/**
	 * @see Trader
	 */
	public void put(String name, Tagged ref)
	{
		hash.remove(name);
		System.out.println("put('"+name+"',"+ref+")");
		hash.put(name,ref);
	}

	/**
	 * @see Trader
	 */
	public Tagged get(String name)
	{
		// An unbound name gives null, which is printed and returned.
		Tagged tagged = (Tagged)hash.get(name);
		System.out.println("get('"+name+"')="+tagged);
		return tagged;
	}

	/**
	 * @see Trader
	 */
	public void delete(String name)
	{
		hash.remove(name);
		System.out.println("delete('"+name+"')");
	}

	public static void main (String[] args)
	{
		TrivTrader trader = new TrivTrader();

		// pool manager for the deserializer pool, recycling up to 2 entries

		PoolManager ppp = new RecyclePoolManager(2);
		FlexiProps tprop = new FlexiProps();
		Cache cache = new Cache();
		// Fake resolves are sent to the cache, so names met while deserializing go through the
		// cache binder chain.
		FakeResolver f = new FakeResolver(cache);
		// Outgoing references are named by the cache. Incoming ones are turned back into stubs by
		// pooled TrRefDeSerializers.
		tprop.setProperty("serial.serializerpool.generator", cache);
		tprop.setProperty("serial.deserializerpool",new TrRefDeSerializerPool(f,ppp));

		//bootstrapName property to allocate own name
		String bootstrapName = System.getProperty("flexinet.trader");
		// With a bootstrap name, Green allocates that name for itself.
		if (bootstrapName != null) tprop.setProperty("bootstrapName",bootstrapName);
   
    
		UniformGreen son;
		try
		{
			son = (UniformGreen)UniformGreen.uniformCreate(tprop);
		}
		catch(InstantiationException e)
		{
			System.err.println("startup failed: " + e);
			return;
		}

		//initialise the cache binder with the Green binder and the fake resolver
		cache.init(son,f);

		Name name;

		//if a name is given, parse it into a Name object and grant it in the cache
		if (bootstrapName != null)
		{
			try
			{
				name = son.parseName(bootstrapName);
			}
			catch (BadName e)
			{
				System.err.println("Startup failed - bad address: "+ bootstrapName);
				return;
			}

			// grantName returning false means the name is already bound, and startup stops.
			if (!cache.grantName(trader,traderClass!=null?traderClass:(traderClass=classForName("UK.co.selvovia.flexinet.trivtrader.service.Trader")),name))
			{
				System.err.println("Trader address in use");
				return;
			}

			System.out.println("Trader Ready");
		}

		//else generate the name in the binders and then stringify it
		else
		{
			name = cache.generateName(trader,traderClass!=null?traderClass:(traderClass=classForName("UK.co.selvovia.flexinet.trivtrader.service.Trader")));

			String str;

			try
			{
				str = cache.stringifyName(name);
			}
			catch (BadName e)
			{
				System.err.println("Unexpected exception when stringifying name " + e);
				return;
			}

			//output the name so that it can be used for the trader address
			System.out.println("flexinet.trader="+str);

		}

		Thread t = Thread.currentThread();
		// The main thread suspends itself so that main never returns.
		t.suspend();
	}
	static Class traderClass;
	static Class classForName(String name)
	{
		try { return Class.forName(name); } catch (ClassNotFoundException e){throw new NoClassDefFoundError(e.getMessage());}
	}
}
