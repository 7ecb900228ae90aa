/*
 * Loads gateway settings from a properties file, registers itself with the MOWClient trader under
 * UA@ plus the local IP, and then hands out gateways and connections. A property whose name starts
 * with Device names a gateway, and that gateway's class is read from name.class. Other dotted keys
 * become init parameters stored under name.parameters. getDevice builds a new gateway by
 * reflection on every call and passes it those parameters. openConnection uses the local gateway
 * when the host is this machine; otherwise it fetches the remote host's user access from the
 * trader and pairs the two gateways.
 */
package DE.zenlara.followme.useraccess;

import UK.co.selvovia.flexinet.mobility.MOWClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
* Implementation of UserAccess interface
*
*/

public class UserAccessImpl implements UserAccess {
    /**
     * Maps a gateway name to its class name, and name.parameters to a Hashtable of parameter key
     * to value, so both kinds of entry share this one table.
     */
    private Hashtable deviceGatewayTable;

    /**
     * Leaves the table null; only the file-reading constructor creates it.
     */
    public UserAccessImpl() {}
    
    public UserAccessImpl(String fname) throws IOException, FileNotFoundException{
	deviceGatewayTable = new Hashtable();
	try {
	    // The key is UA@ plus the dotted IP, the same form openConnection builds from a remote
	    // host string, and a failure here is only logged.
	    MOWClient.getTrader().put("UA@"+InetAddress.getLocalHost().getHostAddress(), this);
	} catch (Exception e) {
	    System.out.println("Error when getting actual Host IP address");
	}
	Properties p = new Properties();
	try{
	    FileInputStream in = new FileInputStream(fname);
	    try {
		p.load(in);
	    } finally {
		in.close();
	    }
	    // Example: Device1=gsm, gsm.class=X and gsm.port=5 give the entries gsm to X and
	    // gsm.parameters to {port=5}, while gsm.class itself is skipped below.
	    for(Enumeration e = p.propertyNames(); e.hasMoreElements();){
		String itemname = (String) e.nextElement();
		// Any key starting with Device counts as a gateway entry, so parameters of a gateway whose
		// own name starts with Device are read as gateway entries instead.
		if(itemname.startsWith("Device")){
		    String value = p.getProperty(itemname);
		    // A missing name.class is only logged, and that gateway stays out of the table.
		    addDeviceGateway(value,p.getProperty(value+".class"));
		}
		else {
		    int dotpos;
		    // Keys without a dot are ignored, and so is any suffix starting with class, such as
		    // gsm.classic. Otherwise the part before the first dot is the gateway name and the
		    // rest is the parameter key.
		    if((dotpos = itemname.indexOf(".")) != -1 && !itemname.substring(dotpos+1).startsWith("class")) {
			Hashtable paraTab;
			// Creates the parameter table on first use so that every key of one gateway lands in
			// the same table.
			if( (paraTab = (Hashtable)deviceGatewayTable.get(itemname.substring(0,dotpos)+".parameters")) == null){
			    paraTab = new Hashtable();
			    deviceGatewayTable.put(itemname.substring(0,dotpos)+".parameters",paraTab);
			}
			paraTab.put(itemname.substring(dotpos+1),p.getProperty(itemname));
		    }
		}
	    }
	    // Each gateway is started once here, so that one which serves by itself (the HTTP entry
	    // point) runs from the start and not only at the first openConnection.
	    for(Enumeration e = p.propertyNames(); e.hasMoreElements();){
		String itemname = (String) e.nextElement();
		// The returned gateway is discarded, and each later getDevice call builds another
		// instance.
		if(itemname.startsWith("Device"))
		    getDevice(p.getProperty(itemname));
	    }
	    
	}catch(Exception e){
	    // Any failure, a missing file included, is only logged, so the object can exist with a
	    // partly filled table.
	    System.out.println("Problems with PropertyFile file");
	    e.printStackTrace();
	}
	
	// Suspends the calling thread, so the constructor does not return unless another thread
	// resumes it.
	Thread.currentThread().suspend();
    }
    public Connection openConnection(ConnectivityDescription connectivity) 
	throws DeviceNotAvailable,DeviceError, DeviceTemporaryNotAvailable{
	try{
	    // Local if the host equals the local host name ignoring case, or equals the local IP
	    // exactly. The remote branch looks up UA@ plus the host, so a remote host only matches
	    // when given as the IP it registered with.
	    if (connectivity.getHost().toLowerCase().equals(InetAddress.getLocalHost().getHostName().toLowerCase()) || connectivity.getHost().equals(InetAddress.getLocalHost().getHostAddress())){
		DeviceGateway localDev;	
		System.out.println("openConnection local");
		// The description's type serves as the gateway name looked up in the table.
		localDev = getDevice(connectivity.getType());
		if(localDev != null)
		    return localDev.open(connectivity);
		else{
		    // An unconfigured or failing local gateway yields a DeviceError, which the catch below
		    // rethrows.
		    DeviceError myDE = new DeviceError();
		    throw myDE;
		}
	    }
	    else {
		//open network connection
		System.out.println("openConnection net:"+connectivity.getType()+"!!!");
		DeviceGateway localDev,remDev;
		localDev = getDevice(connectivity.getType());
		System.out.println("DevProxy:"+localDev);
		if(localDev != null){
		    // A host unknown to the trader gives null here, and the resulting NullPointerException
		    // is turned into a null return by the catch.
		    UserAccess remUA = (UserAccess)MOWClient.getTrader().get("UA@"+connectivity.getHost());
		    remDev = remUA.getDevice(connectivity.getType());
		    // With both gateways the local one opens with the remote as its peer; without a remote
		    // one it opens alone.
		    if(remDev != null)
			return localDev.open(connectivity,remDev);
		    else
			return localDev.open(connectivity);
		}
		else {
		    System.out.println("get(UA@"+connectivity.getHost());
		    UserAccess remUA = (UserAccess)MOWClient.getTrader().get("UA@"+connectivity.getHost());
		    remDev = remUA.getDevice(connectivity.getType());
		    if(remDev != null)
			return remDev.open(connectivity);
		    else {
			DeviceNotAvailable myDNA = new DeviceNotAvailable();
			throw myDNA;
		    }
		}
	    }
	}
	catch(Exception e){
	    // DeviceError and its subclasses pass through, but every other exception is printed and
	    // yields null, so callers must handle a null connection.
	    if(e instanceof DeviceError)
		throw (DeviceError)e;
	    System.out.println("Error when attemping to get local IP address");
	    e.printStackTrace();
	    return null;
	}
    }

    
    public DeviceGateway getDevice(String devname) 
	throws DeviceNotAvailable, DeviceError,DeviceTemporaryNotAvailable { 
	// An unknown name leaves devclass null, and null is returned without an error.
	String devclass = null;
	if(deviceGatewayTable.get(devname)!=null)
	    devclass =(String)deviceGatewayTable.get(devname);
	else 
	    devclass = null;
	String msg = null;
	DeviceGateway localDev = null;
	
	// Only class names inside the device package are loaded, and any other name gives null.
	if((devclass!=null) && devclass.length()>0 && devclass.startsWith("DE.zenlara.followme.useraccess.device.")){
	    try {
		// A new instance is created on every call; nothing is cached.
		localDev = (DeviceGateway)Class.forName(devclass).newInstance();
		//let's find out if there are parameters for initialization
		Hashtable paramTab;
		String[] initPar = null;
		if( (paramTab = (Hashtable)deviceGatewayTable.get(devname+".parameters")) != null){
		    // Flattened into key and value pairs, e.g. {port=5, rate=9} becomes four strings such
		    // as port, 5, rate, 9, in Hashtable order.
		    initPar = new String[2*paramTab.size()];
		    int i = 0;
		    for(Enumeration e = paramTab.keys(); e.hasMoreElements();){
			String key = (String)e.nextElement();
			String val = (String)paramTab.get(key);
			initPar[i++] = key;
			initPar[i++] = val;
		    }
		}
		System.out.println(localDev.getType());
		// The value returned by init, not the reflected instance, is handed out, so init may
		// supply a different gateway.
		localDev = localDev.init(initPar);
		return localDev;
	    } catch(Exception e) { 
		// Load, cast or init failures are logged and null is returned.
		System.out.println("There is not class for the Device "+devname);
		e.printStackTrace();
	    }
	} 
	return localDev;
    }
    
    private void addDeviceGateway(String name,String devclass) throws DeviceError{
	System.out.println("GW:"+name+",class:"+devclass);
	if(devclass == null)
	    System.out.println("There is no class for the Device "+name);
	else
	    deviceGatewayTable.put(name,devclass);
    }
    
    private void removeDeviceGateway(DeviceGateway devicegateway) throws DeviceError{
	deviceGatewayTable.remove(devicegateway);
    }
 
 
}
