package UK.co.selvovia.flexinet.cluster.comms;

import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.basecomms.binders.choice.Choice;
import UK.co.selvovia.flexinet.cluster.CapsuleComms;
import UK.co.selvovia.flexinet.cluster.CapsuleManager;
import UK.co.selvovia.flexinet.cluster.ClusterComms;
import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.cluster.Encapsulate;
import UK.co.selvovia.flexinet.cluster.binders.BlueCapsuleBinder;
import UK.co.selvovia.flexinet.cluster.binders.BlueClusterBinder;
import UK.co.selvovia.flexinet.cluster.binders.GreenCapsuleResolver;
import UK.co.selvovia.flexinet.cluster.binders.GreenClusterResolver;
import UK.co.selvovia.flexinet.cluster.naming.MobileNamer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;

/**
 * provides a CapsuleComms instance with a blue binder and a green
 * resolver offered as a choice to each wrapped cluster
 *
 */
public class BlueGreen extends CapsuleCommsBase
{
	/**
	 * Function to get instance of CapsuleComms of this class
	 * @return
	 */
	public static CapsuleComms newInstance()
	{
		// Construction failure surfaces here as a RuntimeException, while the string variant
		// returns null.
		return new BlueGreen();
	}
	
	/**
	 * Get instance of class using specified bootstrap using bootstrap
	 * string of the correct kind.
	 *
	 * @param bootstrapSpec	to use
	 * @return instance of BlueGreen or <code>null</code> if init fails
	 */
	public static CapsuleComms newInstance(String bootstrapSpec)
	{
		// A failed init becomes a null result, so callers must check for null.
		try
		{
			return new BlueGreen(bootstrapSpec);
		}
		catch (InstantiationException e)
		{
			return null;
		}
	}

	/**
	 * blue base binder of the capsule
	 */
	protected BlueCapsuleBinder blueBase;
	
	/**
	 * green base resolver of the capsule
	 */
	protected GreenCapsuleResolver greenBase;
	
	/** 
	 * bootstrap string to be resolved to reference of this namer server
	 */
	protected String bootstrap;
	
	/**
	 * public access to bootstrap string
	 * @return
	 */
	public String getBootstrap()
	{
		return bootstrap;
	}
    
	/**
	 * Initialise the binder and resolver
	 * @return <code>true</code> if successful
	 */
	private boolean internalInit(String bootstrapSpec)
	{
		blueBase = BlueCapsuleBinder.newUninited();
				
		int bufferTemplate[] = BlueClusterBinder.getBufferTemplate();
		
		// Both bases get their binder's buffer template and a buffer size of 2048; a false return
		// ends init at once.
		if (!blueBase.init(bootstrapSpec, bufferTemplate, 2048))
			return false;
		
		// Registered only after a successful init, so unrecognised names from the blue base reach
		// fixName.
		blueBase.addNameHandler(this);
		// Read back after init, so a null bootstrapSpec still yields the bootstrap actually in
		// use.
		bootstrap = blueBase.getBootstrap();
		
		greenBase = new GreenCapsuleResolver();
		int greenBufferTemplate[] = GreenClusterResolver.getBufferTemplate();
		
		// A failure here leaves blueBase already initialised and registered; the constructors turn
		// the false result into an exception.
		if (!greenBase.init(0, greenBufferTemplate, 2048))
			return false;
		
		return true;
	}

	/**
	 * internal wrapping function - creates a blue binder and a green resolver.
	 * If address is null then local address
	 * is generated, otherwise the given address is granted or used.
	 * 
     * If namer is specified then mobile naming is used.
     *
	 * @param manager
	 * @param c
	 * @param namer - mobile name prefix
	 * @param address - address to wrap or <code>null</code> to generate new one
	 * @param grant - true to grant the given address as local address
	 * @return the manager, encapsulated if comms given
	 * @throws BadName if the address cannot be granted
	 */
	protected Object internalWrap(ClusterManager manager, Class c, MobileNamer namer, 
			Address address, boolean grant, ClusterComms comms) throws BadName
	{
		int namerCount = 0; 
		if (namer != null) namerCount=1;
		
		// One cache per wrapped cluster, shared by the green resolver, the blue binder and the
		// returned comms.
		BiCache cache = new BiCache();
		
		// wrap resolver around it
		GreenClusterResolver resolver = new GreenClusterResolver(cache, greenBase);
		
		// Bind to object
		BlueClusterBinder binder = new BlueClusterBinder(cache, blueBase, manager);

		Address localAddr;
		// Null allocates a fresh address. Grant demands exactly the given address and throws
		// BadName if refused. Otherwise the base derives an address from the given one.
		if (address == null)
			// this allocates name..
			localAddr = blueBase.getLocalAddr(binder.getCallUp());
		else if (grant)
		{
			// .. or grants the requested one
			localAddr = address;
			if (!blueBase.grantLocalAddr(binder.getCallUp(), localAddr))
				throw new BadName();
		}
		else
			localAddr = blueBase.getLocalAddr(binder.getCallUp(), address);

		// set local address in binder
		binder.setBaseAddr(localAddr);			
				
		// make binder the choice of generator
		Choice choice = new Choice();
		// Only blue generates, so every new name is a blue choice name, which is the form
		// ClusterCommsChoiceImp builds and strips. Green is offered for resolution only.
		choice.setGenerator("blue", binder);		
		choice.setResolver("blue", binder);
		choice.setResolver("green", resolver);
		// The choice serves as both generator and resolver below the cache.
		cache.init(choice, choice);
		
		// The binder also serves as this cluster's name map.
		ClusterComms commsImp = new ClusterCommsChoiceImp(cache, binder);		
		
		if (namer!=null)
		{
			// Namer is mobile name prefix - need to wrap for return
			MobileNamer namerInvoke = null;
			
			// With an outer comms, the namer is encapsulated between that comms' binder stack and
			// this cache. Without one it is used directly.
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
		
		// Grants the manager the name for id 0 and keeps it out of getExports.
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
		// The blue base parses the string, and the Name-based wrap in CapsuleCommsBase handles the
		// result.
		return wrap(manager, c, blueBase.parseClusterName(clusterName), grant, comms);
	}
	
	/**
	 * Loaded on the first mobile wrap and reused afterwards.
	 */
	private static Class mobileNamerClass;

	/**
	 * Turns the checked ClassNotFoundException into an error, so the inline use in internalWrap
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

	/**
	 * Generate blue export using default bootstrap
	 */
	public BlueGreen()
	{	
		// Unchecked, so the no-arg constructor declares no exception.
		if (!internalInit(null)) throw new RuntimeException("Init failed");
	}
	
	/**
	 * Generate blue export using bootstrap string of choice
	 * @param bootstrapSpec to use
	 * @throws InstantiationException if init fails
	 */
	public BlueGreen(String bootstrapSpec) throws InstantiationException
	{
		if (!internalInit(bootstrapSpec)) throw new InstantiationException("Init failed");
	}
}
