package DE.zenlara.followme.tempStuff;

import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.NameUtil;
import UK.co.selvovia.flexinet.trivtrader.service.TrivTrader;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

/**
 * FNetTrader acts as a name- and information-server (tuple-space for key-value pairs) within the
 * FlexiNet framework.<br>
 * This class acts as an implementation of the remote FNetTrader interface. Information is
 * stored locally within its object.
 */

public class FNetTraderImpl extends UnicastRemoteObject implements FNetTrader
{
    private Hashtable objects = new Hashtable();

    /**
     * Gets a reference to the trader named by the Java property <i>flexinet.trader</i>.
     * This is the same as getTrader("");
     */    
    static public FNetTrader getTrader() 
    {
	return getTrader("");
    }
    
    /**
     * Obtains a reference to a trader.
     * This call can be used to obtain a reference to any trader within the entire FlexiNet system.
     * It is important to note that the trader may be on a remote machine of which you are not the
     * owner.
     * If the call parameter <i>traderName</i> is null or empty, the name is obtained from the
     * Java property <i>flexinet.trader</i>.
     * @return a remote object handle that can be used as a normal object reference in remote method calls,
     *         or null if the trader could not be found.
     */
    
    static public FNetTrader getTrader(String traderName)
    {
	String traderN = traderName;
	if ( (traderN == null) || traderN.equals("") ) 
	    traderN = System.getProperty("flexinet.trader");
	TraderName name = parseName(traderN);
	try 
	{
	    Debug.trace("???", "Looking for registry at port "+name.port);
	    Registry registry = LocateRegistry.getRegistry(name.hostname, name.port);
	    String nn = "//"+name.hostname+"/FNetTrader";
	    Debug.trace("???", "Found, now looking for "+nn);
	    return (FNetTrader) registry.lookup(nn);
	} 
	catch (AccessException e) 
	{
	    Debug.trace("???", "Error AccessException "+e);
	    e.printStackTrace();
	} 
	catch (RemoteException e) 
	{
	    Debug.trace("???", "Error RemoteException "+e);
	    e.printStackTrace();
	} 
	catch (NotBoundException e) 
	{
	    Debug.trace("???", "Error NotBoundException "+e);
	    e.printStackTrace();
	}
	return null;
    }
    
    // Parses host name and port from the first part of a trader name ("host:port" or "host:port/...").
    // If parsing fails, the fields of the result keep their default values.
    private static TraderName parseName(String traderName)
    {
	Debug.trace("???", "parse called with "+traderName);
	TraderName result = new TraderName();
	try 
	{
	    String name = NameUtil.getPartName(traderName, 0);
	    int p1 = name.indexOf(':');
	    if (p1 == -1) 
	    {
		Debug.trace("???", "parse failed");
		throw new BadName(); // Not the name of a TCP port
	    } 
	    else 
	    {
		int p2 = name.indexOf('/', p1 + 1);
		result.hostname = name.substring(0, p1);
		if (p2 != -1) result.port =  Integer.parseInt(name.substring(p1 + 1, p2)); 
		else result.port = Integer.parseInt(name.substring(p1 + 1)); 
		
	    }
	} 
	catch (BadName ex) { }
	catch (NumberFormatException ex) 
	{
	    Debug.trace("???", "Error parsing port name");
	}
	Debug.trace("???", "Parseresult is: "+
		    "Hostname "+result.hostname+
		    " Port "+result.port);
	return result;
    }

    /** 
     * Stores the given object under the given key. The type is ignored; this is the same as put(key, value). 
     * @param key The Key under which to store the object.
     * @param value The object that is to be stored.
     * @param type The type of the object (ignored).
     */
    public void put(String key, Object value, Class type)
    {
	put(key, value);
    }

    /** 
     * Stores the given object under the given key. The description is ignored; this is the same as put(key, value). 
     * @param key The Key under which to store the object.
     * @param value The object that is to be stored.
     * @param description A description of the object (ignored).
     */
    public void put(String key, Object value, String description)
    {
	put(key, value);
    }

    /** 
     * Stores the given object under the given key, replacing any object already stored under it. 
     * @param key The Key under which to store the object.
     * @param value The object that is to be stored.
     * @see #get
     */
    public void put(String key, Object value)
    {
	if(objects.containsKey(key))
	{
	    Debug.trace(this," Traderinfo: "+ "Key "+key+"already in use. Rebinding");
	}
	else
	{
	    Debug.trace(this," Traderinfo: "+ "Binding"+key+".");
	}
	objects.put(key,value);
    }

    /**
     * Looks for objects under <i>key</i>
     * @param key The key to look for
     */
    public Object get(String key)
    {
	if(objects.containsKey(key))
	{
	    Debug.trace(this," Traderinfo: "+"Get for "+key+",");
	}
	else
	{
	    Debug.trace(this," Traderinfo: "+"Get:"+key+" not found.");
	}
	return((Object) objects.get(key));
    }
    
    /**
     * delete an object from the storage
     * @param key The key to delete
     */
    public void delete(String key)
    {
	if(objects.containsKey(key))
	{
	    Debug.trace(this," Traderinfo: "+"Delete: for "+key+",");
	}
	else
	{
	    Debug.trace(this," Traderinfo: "+"Delete:"+key+" not found.");
	}
	objects.remove(key);
    }

    /**
     * The main program that boots a trader. Unless Debug.rmi is set, the FlexiNet TrivTrader is started;
     * otherwise an RMI-based trader is created and the current thread is suspended.
     */

    static public void main(String[] argv) throws RemoteException
    {
	if (!Debug.rmi)
	{
	    TrivTrader.main(argv);
	}
	else
	{
	    new FNetTraderImpl("");
	    Debug.trace("???", "trader started");
	    Thread.currentThread().suspend();
	}
    }

    public FNetTraderImpl(String traderName) throws RemoteException
    {
	String traderN = traderName;
	// Only an unnamed trader is set up; its Host-Port name is taken from the property flexinet.trader.
	if ((traderN == null) || traderN.equals(""))
	{
	    TraderName name = parseName(System.getProperty("flexinet.trader"));

	    System.setSecurityManager(new RMISecurityManager());

	    Registry registry = null;
	    String nn = "";
	    try 
	    {
		// Ok, first check if the given name is meant for the local trader or a remote trader:
		if (!InetAddress.getByName(name.hostname).equals(InetAddress.getLocalHost())) 
		{
		    Debug.trace(this, "Can only create local traders!");
		    return;
		}
		else
		{
		    Debug.trace(this, "Creating registry at port "+name.port);
		    // Now we know it is for the local machine. Ok, create a local rmi registry.
		    registry = LocateRegistry.createRegistry(name.port);
		    nn = "//"+name.hostname+"/FNetTrader"; 
		    Debug.trace(this, "Now binding to "+nn); 
		    registry.bind(nn, this);
		}
	    } 
	    catch (AccessException e) 
	    {
		Debug.trace(this, "Error AccessException "+e);
		e.printStackTrace();
	    } 
	    catch (RemoteException e) 
	    {
		Debug.trace(this, "Error RemoteException "+e);
		e.printStackTrace();
		throw e;
	    } 
	    catch (UnknownHostException e) 
	    {
		Debug.trace(this, "Error UnknownHostException for "+ name.hostname +"  "+e);
		e.printStackTrace();
	    } 
	    catch (AlreadyBoundException e) 
	    {
		Debug.trace(this, "Already bound: rebinding!");
		try
		{
		    registry.rebind(nn, this);
		} 
		catch (AccessException e2) 
		{
		    Debug.trace(this, "Error AccessException "+e2);
		    e2.printStackTrace();
		} 
		catch (RemoteException e2) 
		{
		    Debug.trace(this, "Error RemoteException "+e2);
		    e2.printStackTrace();
		} 
	    }
	}
    }
}
