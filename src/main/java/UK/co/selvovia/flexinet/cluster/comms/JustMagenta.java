package UK.co.selvovia.flexinet.cluster.comms;

import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.cluster.CapsuleComms;
import UK.co.selvovia.flexinet.cluster.CapsuleManager;
import UK.co.selvovia.flexinet.cluster.ClusterComms;
import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.cluster.Encapsulate;
import UK.co.selvovia.flexinet.cluster.binders.BlueClusterBinder;
import UK.co.selvovia.flexinet.cluster.binders.MagentaCapsuleBinder;
import UK.co.selvovia.flexinet.cluster.naming.MobileNamer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;

/**
 * Magenta capsule infrastructure.
 *
 */
public class JustMagenta extends CapsuleCommsBase
{
	/**
	 * magenta base binder of the capsule
	 */
	protected MagentaCapsuleBinder magentaBase;
	
	/** 
	 * bootstrap string to be resolved to reference of this namer server
	 */
	protected String bootstrap;
	
	/**
	 * constructor, uses default bootstrap. Throws RuntimeException
	 * if it fails to initialise
	 */
	public JustMagenta()
	{
		// Unchecked, so the no-arg constructor needs no throws clause, and newInstance() lets it
		// propagate.
		if (!internalInit(null))
			throw new RuntimeException("Init failed");
	}
	
	/**
	 * get instance of class which has CapsuleComms functionality
	 */	
	public static CapsuleComms newInstance()
	{
		return new JustMagenta();
	}
		
	/**
	 * Get instance of class which has CapsuleComms functionality
	 * using specified bootstrap using bootstrap
	 * string of the correct kind.
	 *
	 * @param bootstrapSpec	to use for bootstrap
	 * @return instance of CapsuleComms or <code>null</code> if init fails
	 */
	public static CapsuleComms newInstance(String bootstrapSpec)
	{
		try
		{
			// A failed init becomes null rather than an exception.
			return new JustMagenta(bootstrapSpec);
		}
		catch (InstantiationException e)
		{
			return null;
		}
	}
	
	/**
	 * constructor, uses the specified bootstrap string
	 * @param bootstrapString bootstrap to use
	 * @throws InstantiationException if init fails
	 */
	public JustMagenta(String bootstrapString) throws InstantiationException
	{		
		if (!internalInit(bootstrapString))
			throw new InstantiationException("Init failed");
	}
	
	/**
	 * public access to bootstrap string
	 * @return
	 */
	public String getBootstrap()
	{
		return bootstrap;
	}
	
	/**
	 * Initialise the binder
	 * @return <code>true</code> if successful
	 */
	private boolean internalInit(String bootstrapSpec)
	{
		magentaBase = MagentaCapsuleBinder.newUninited();
		
		// The magenta base reuses the blue cluster binder's buffer template, with a buffer size of
		// 2048.
		int bufferTemplate[] = BlueClusterBinder.getBufferTemplate();
		
		if (!magentaBase.init(bootstrapSpec, bufferTemplate, 2048, 
				null))
			return false;
		
		// Read after init, so a null spec yields the bootstrap actually in use. Registration
		// happens only once init has succeeded.
		bootstrap = magentaBase.getBootstrap();
		// register as handler for unrecognised names
		magentaBase.addNameHandler(this);

		return true;
	}
	
	/**
	 * internal wrapping function - creates a binder which takes name (address)
	 * and address as parameters. If address is null then local address
	 * is generated, otherwise the given address is granted or used.
	 * 
     * If namer is specified then mobile naming is used.
     *
	 * @param manager to wrap
	 * @param c class managed
	 * @param namer to use if mobile
	 * @param address to gen. or grant 
	 * @param grant - true to grant address, false to gen
	 * @return the manager, encapsulated if comms given
	 * @throws BadName if the address cannot be granted
	 */
	protected Object internalWrap(ClusterManager manager, Class c, MobileNamer namer, 
			Address address, boolean grant, ClusterComms comms) throws BadName
	{		
		// One cache per wrapped cluster, holding a single blue binder over the magenta base with
		// no choice layer.
		BiCache cache = new BiCache();
		
		// Bind to object
		BlueClusterBinder binder = new BlueClusterBinder(cache, magentaBase, manager);

		Address localAddr;
		// Null allocates a fresh address. Grant demands exactly the given address and throws
		// BadName if refused. Otherwise the base derives an address from the given one.
		if (address == null)
			// this allocates name..
			localAddr = magentaBase.getLocalAddr(binder.getCallUp());
		else if (grant)
		{
			// .. or grants the requested one
			localAddr = address;
			if (!magentaBase.grantLocalAddr(binder.getCallUp(), localAddr))
				throw new BadName();
		}
		else
			localAddr = magentaBase.getLocalAddr(binder.getCallUp(), address);
		// set local address in binder
		binder.setBaseAddr(localAddr);			
		
		// set binder in cache,
		cache.init(binder, binder);
		
		// A plain ClusterCommsImp, so names carry no choice wrapper; the binder also serves as the
		// name map.
		ClusterComms commsImp = new ClusterCommsImp(cache, binder);		
		
		if (namer!=null)
		{
			// Namer is mobile name prefix - need to wrap for return
			MobileNamer namerInvoke = null;
			
			// With an outer comms, the namer is encapsulated between that comms' binder stack and
			// this cache.
			if (comms != null)
				namerInvoke = (MobileNamer) 
					Encapsulate.encapsulateIface( 
							comms.getBinderTop(), cache, namer,
							mobileNamerClass != null ? mobileNamerClass : (mobileNamerClass = loadClass("UK.co.selvovia.flexinet.cluster.naming.MobileNamer")));
			else
				namerInvoke = namer;
	
			binder.setMobileNamer(namerInvoke);			
		}
		
		// set comms in capsule manager and us before name iface
		if (manager instanceof CapsuleManager)
			((CapsuleManager)manager).setComms(commsImp, this);
		else
			manager.setComms(commsImp);
		// Grants the manager the name for id 0 and keeps it out of getExports. Comms must already
		// be set, as above.
		commsImp.nameIface(manager, c, 0, false);			
				
		// return manager wrapped to provide local access, typically
		// all binding is fairly shallow, but just in case, wrap it		
		if (comms!=null)
			return	Encapsulate.encapsulateIface(cache, comms.getBinderTop(), manager, c);
		else
			return manager;		
	}
	
	/**
	 * External wrapping function - takes string name
	 * @param manager instance
	 * @param c class of the interface passed
	 * @param clusterName of client
	 * @return capsule manager with any encapsulation required by wrapping
	 * @throws BadName
	 */
	public Object wrap(ClusterManager manager, Class c, String clusterName, boolean grant, ClusterComms comms)
			throws BadName 
	{		
		// The magenta base parses the string, and the Name-based wrap in CapsuleCommsBase handles
		// the result.
		return wrap(manager, c, magentaBase.parseClusterName(clusterName), grant, comms);
	}
		
	/**
	 * Loaded on the first mobile wrap and cached, separately from the BlueGreen field of the same
	 * name.
	 */
	static Class mobileNamerClass;

	/**
	 * Turns the checked exception into NoClassDefFoundError, so the inline call in internalWrap
	 * needs no handler.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
