/*
 * Creates and shares IIOP binders over a TCP layer, keeping at most one per configuration. create
 * and uniformCreate both go to createInternal, which searches a registry of BinderIIOPInstance
 * keys under a lock and either returns the binder recorded for an equal configuration or builds a
 * new one and records it. The constructor initialises the TCP layer and keeps its address, which
 * newName puts into every locally created IIOPname and grantName checks against. Resolving and
 * stringifying accept only IIOPname instances and throw BadName otherwise.
 */
package UK.co.selvovia.flexinet.giop.binders.iiop;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Generator;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.giop.binders.giop.BinderGIOP;
import UK.co.selvovia.flexinet.giop.buffer.CDRInputBufferPool;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;
import UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint;
import UK.co.selvovia.flexinet.tcp.layers.TcpLayer;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;
import UK.co.selvovia.flexinet.util.properties.UniformStartup;

import java.util.Vector;

import org.omg.IOP.IOR;

public class BinderIIOP extends BinderGIOP implements UniformStartup
{
	// internal state

	TCPEndpoint localBaseName;

	// This keys for the property map for creating IIOPBinders.

	public static final String portIdProperty = "portId";
	public static final String maxConnectionsKey = "maxConnections";
	public static final String threadManagerKey = "threadManager";

	// Binder creation. 

	public static Object uniformCreate(FlexiProps props)
	{
		// A missing portId entry makes intValue throw NullPointerException; other missing entries
		// are passed on as null.
		return createInternal(
			(Generator) props.getProperty("generator"),
			(Resolver) props.getProperty("resolver"),
			(Generator) props.getProperty("iorGen"),
			((Integer) props.getProperty(portIdProperty)).intValue(),
			(IDLmapper) props.getProperty("mapper"),
			(FlexiProps) props.getProperty("qos"));
	}

	public static BinderIIOP create(Generator sessionGenerator, Resolver sessionResolver, Generator iorGenerator, int portId, IDLmapper mapper, FlexiProps qos)
	{
		return createInternal(sessionGenerator, sessionResolver, iorGenerator, portId, mapper, qos);
	}

	private static BinderIIOP createInternal(Generator sessionGenerator, Resolver sessionResolver, Generator iorGenerator, int portId, IDLmapper mapper, FlexiProps qos)
	{
		Debug.trace(BinderIIOP.class, "createInternal");
		BinderIIOP theBinder = null;
		// The lock is held across construction, so concurrent callers with equal configurations
		// get the same binder.
		synchronized (existingBinders)
		{
			BinderIIOPInstance searchBinder = new BinderIIOPInstance(sessionGenerator, sessionResolver, iorGenerator, portId, mapper, qos);
			// indexOf uses BinderIIOPInstance.equals, so the match is by configuration values, not
			// by identity.
			int binderIndex = existingBinders.indexOf(searchBinder);
			Debug.trace(BinderIIOP.class, "checking for duplicate binder");
			if (binderIndex >= 0)
			{
				Debug.trace(BinderIIOP.class, "found duplicate binder");
				BinderIIOPInstance existingBinder = (BinderIIOPInstance) existingBinders.elementAt(binderIndex);
				theBinder = existingBinder.getBinder();
			}
			else
			{
				Debug.trace(BinderIIOP.class, "creating new binder");
				TcpLayer sessionLayer = new TcpLayer();
				theBinder = new BinderIIOP(sessionLayer, sessionGenerator, sessionResolver, iorGenerator, portId, mapper, qos);
				searchBinder.setBinder(theBinder);
				// The entry is recorded only after the constructor returns; a failed TCP init
				// throws first and leaves no entry.
				existingBinders.addElement(searchBinder);
			}
		}
		return theBinder;
	}

	private BinderIIOP(TcpLayer sessionLayer, Generator sessionGenerator, Resolver sessionResolver, Generator iorGenerator, int portId, IDLmapper mapper, FlexiProps qos)
	{
		super(sessionLayer, sessionGenerator, sessionResolver, iorGenerator, mapper, qos);
		Debug.trace(this, "initialising binder");

		// extract binder properties from qos property list

		PoolManager threadPool = null;
		// With no qos, or no matching key, maxConnections stays 0 and the thread pool stays null.
		int maxConnections = 0;
		if (qos != null)
		{
			Integer temp = (Integer) qos.getProperty(maxConnectionsKey);
			if (temp != null)
				maxConnections = temp.intValue();
			threadPool = (PoolManager) qos.getProperty(threadManagerKey);
		}

		// Allocate some buffers to be used by the recv threads to read in stuff

		RecyclePoolManager bufferPool = new RecyclePoolManager(15);
		CDRInputBufferPool cdrInputBufferPool = new CDRInputBufferPool(bufferPool, bufferTemplate);

		// A failed TCP init becomes an unchecked exception; localBaseName is read only after init
		// succeeds, so it holds the address the layer actually bound.
		if (!sessionLayer.init(this.sessionLayer, cdrInputBufferPool, portId, maxConnections, threadPool))
			throw new FlexiNetRuntimeException("Failed to init TCP");

		// store local address

		localBaseName = sessionLayer.getAddr();

		Debug.trace(this, "initialisation done");
	}

	// grantName checks that the name is for our own endpoint

	public boolean grantName(Object ob, Class cl, Name nm)
	{
		// Returns false without consulting the superclass for a non-IIOP name or one whose
		// endpoint is another address, such as a name issued by a binder on a different port.
		boolean granted = false;
		if (nm instanceof IIOPname)
		{
			IIOPname iiopname = (IIOPname) nm;
			if (localBaseName.equals(iiopname.getEndpoint()))
				granted = super.grantName(ob, cl, nm);
		}
		return granted;
	}

	// create a name bound to our local endpoint

	protected Name newName(Class cl, byte okey[], IDLmapper idlMapper, Name nnm) 
	{
		// Every locally created name carries this binder's TCP address, which is what grantName
		// later compares.
		return new IIOPname(localBaseName, cl, okey, idlMapper, nnm);
	}

	// wrap a parsed IOR as an IIOP name

	protected Name newName(IOR ior, IDLmapper idlMapper)
	{
		return new IIOPname(ior, idlMapper);
	}

	// make sure names are the right sort

	public Object resolveName(Name nm, Class cl, FlexiProps props) throws BadName
	{
		// Any non-IIOP name is rejected.
		if (!(nm instanceof IIOPname))
			throw new BadName();
		return super.resolveName(nm, cl, props);
	}

	// stringify and parse

	public Name parseName(String string) throws BadName
	{
		// The string is parsed into an IOR, which newName wraps as an IIOP name.
		return super.parseName(string);
	}

	/**
	 * Only IIOP names can be turned into strings here; anything else is rejected with BadName.
	 */
	public String stringifyName(Name nm) throws BadName
	{
		if (nm instanceof IIOPname)
			return super.stringifyName(nm);
		throw new BadName();
	}

	// the following are to support the uniform naming scheme, only created once for a given configuration.

	protected static Vector existingBinders = new Vector();

	/**
	 * Registry key for createInternal; the recorded binder is not part of equality, so a fresh
	 * search key can match a stored entry.
	 */
	protected static class BinderIIOPInstance
	{
		Generator topGen;
		Resolver topRes;
		Generator iorGen;
		int portId;
		IDLmapper mapper;
		FlexiProps qos;
		BinderIIOP theBinder;

		public BinderIIOPInstance(Generator topGen, Resolver topRes, Generator iorGen, int portId, IDLmapper mapper, FlexiProps qos)
		{
			this.theBinder = null;
			this.topGen = topGen;
			this.topRes = topRes;
			this.iorGen = iorGen;
			this.portId = portId;
			this.mapper = mapper;
			this.qos = qos;
		}

		public boolean equals(Object ob)
		{
			// qos is compared null-aware, so two null qos lists match; the other fields are
			// compared with equals.
			BinderIIOPInstance instance = (BinderIIOPInstance) ob;
			if (instance != null &&
			    instance.topGen.equals(topGen) &&
			    instance.topRes.equals(topRes) &&
			    instance.iorGen.equals(iorGen) &&
			    instance.portId == portId &&
			    instance.mapper.equals(mapper) &&
			    (instance.qos == null ? qos == null : instance.qos.equals(qos)))
				return true;
			return false;
		}

		public void setBinder(BinderIIOP theBinder)
		{
			// After this the key's portId holds the port the TCP layer bound, so a request for
			// port 0 is recorded under whatever port was chosen.
			this.theBinder = theBinder;
			// record the port actually bound
			this.portId = theBinder.localBaseName.getPort();
		}

		public BinderIIOP getBinder()
		{
			return theBinder;
		}
	}
}
