package UK.co.selvovia.flexinet.cluster.comms;

import UK.co.selvovia.flexinet.cluster.CapsuleComms;
import UK.co.selvovia.flexinet.cluster.ClusterComms;
import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.cluster.naming.MobileClusterName;
import UK.co.selvovia.flexinet.cluster.naming.MobileNamer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.NameHandler;

/**
 * Base for capsule comms classes, eg. BlueGreen, JustMagenta
 *
 */
public abstract class CapsuleCommsBase implements CapsuleComms, NameHandler
{
	//---- Local name handling --------------------------
	
	
	/**
	 * name handler to call if name is unknown
	 */
	NameHandler nameHandler[];

	/**
	 * called back to handle any unrecognised name
	 */
	public boolean fixName(Object commsObj, Name name)
	{
		// With no handlers registered, the name stays unrecognised.
		if (nameHandler == null) return false;
		
		// Handlers are tried in the order added, and the first to return true stops the search.
		// Each is passed this object, not the caller's commsObj.
		for (int i=0; i<nameHandler.length; i++)
			if (nameHandler[i].fixName(this, name)) return true;
		
		return false;
	}
	
	/** 
	 * Add a name handler to the list
	 * @param handler to add
	 */
	public synchronized void addNameHandler(NameHandler handler)
	{
		if (nameHandler != null)
		{
			// Appends by building a copy one entry longer; the old array is never changed.
			NameHandler newList[] = new NameHandler[nameHandler.length+1];
			for (int i=0; i<nameHandler.length; i++)
				newList[i] = nameHandler[i];
			newList[nameHandler.length] = handler;
			nameHandler = newList;
		}
		else
		{
			nameHandler = new NameHandler[1];
			nameHandler[0] = handler;
		}
	}
	
	/** 
	 * remove a name handler from the list, the last entry takes its place
	 * @param handler to remove
	 */
	public synchronized void removeNameHandler(NameHandler handler)
	{
		if (nameHandler == null) return;
		
		boolean found = false;
		for (int i=0; i<nameHandler.length; i++)
			if (nameHandler[i] == handler) found = true;
		if (!found) return;
		
		// The last entry moves into the removed handler's slot, so order is not kept. A one-entry
		// list becomes an empty array, not null.
		NameHandler newList[] = new NameHandler[nameHandler.length-1];
		for (int i=0; i<newList.length; i++)
		{
			if (nameHandler[i] == handler)
				newList[i] = nameHandler[nameHandler.length-1];
			else
				newList[i] = nameHandler[i];
		}
		nameHandler = newList;
	}
	
	

	
	
	
	//--- Wrapping and naming support ---------------
	
	/**
	 * internal wrapping function - creates a binder which takes name (address)
	 * and address as parameters. If address is null then local address
	 * is generated, otherwise allocated name is granted given address.
	 * 
     * If namer is specified then mobile naming is used.
     *
	 * @param manager to wrap
	 * @param c class managed
	 * @param namer to use if mobile
	 * @param address to gen. or grant 
	 * @param grant - true to grant address, false to gen
	 * @return the manager, encapsulated if comms given
	 * @throws BadName if name in use
	 */
	protected abstract Object internalWrap(ClusterManager manager, Class c, 
			MobileNamer namer, Address address, boolean grant, ClusterComms comms)
		throws BadName;
		
	public Object wrap(ClusterManager manager, Class c, MobileNamer namer, ClusterComms comms)
	{
		try 
		{
			// With a null address and grant false, the shown implementations allocate an address
			// and never take the grant path that throws BadName. An exception here is logged as a
			// bug and null is returned.
			return internalWrap( manager, c, namer, null, false, comms);
		} 
		catch (BadName e) 
		{
			Debug.bug( "unexpected exception");
			return null;
		}
	}
	
	/**
	 * Name wrap function.
	 * -- if name is mobile naming then use mobile options
	 * if name is straight address then map to address
	 * if name is null then allocate address
	 */
	public Object wrap(ClusterManager manager, Class c, Name name, boolean grant, ClusterComms comms) 
		throws BadName
	{
		MobileNamer namer = null;
		Address addr = null;
		
		// A null name, or a name of any other type, leaves namer and addr null, so a fresh address
		// is allocated.
		if (name!=null)
		{
			if (name instanceof MobileClusterName)
			{
				// A mobile name carries both the namer prefix and the address to use.
				namer = ((MobileClusterName)name).namer;
				addr = ((MobileClusterName)name).name;
			}
			else
			if (name instanceof Address)
			{
				namer = null;
				addr = (Address)name;
			}
		}
		
		return internalWrap(manager, c, namer, addr, grant, comms); 					
	}
	
	/**
	 * External wrapping function - parses the cluster name from a string
	 */
	public abstract Object wrap(ClusterManager manager, Class c, String clusterName, boolean grant, ClusterComms comms)
		throws BadName;
	
	// -------------- Bootstrap ------------------------------
	
	/**
	 * get bootstrap string
	 * @return
	 */
	public abstract String getBootstrap();
	
}
