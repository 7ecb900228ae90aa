/*
 * Hosts mobile clusters on one place: the constructor builds the place's own cluster and comms
 * factory, generates a name for itself under the Place interface, and stores a trader, its name
 * and an AWT flag as properties. newCluster instantiates a cluster class, gives it comms through
 * initCluster, matches and calls an init method, and wraps the returned interface in a Tagged.
 * Arriving moves take two calls: receiveMove swaps the incoming cluster into a TempCluster via
 * replace and pushes it on a pending list, and a later sync with the returned name unlinks it and
 * calls restart. receiveCopy does the replace and then copied at once, with no pending stage. The
 * reflected Method objects are looked up once, in the static initialiser.
 */
package UK.co.selvovia.flexinet.mobility.place;

import UK.co.selvovia.flexinet.Copyright;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.MethodUtil;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.mobility.Cluster;
import UK.co.selvovia.flexinet.mobility.Copied;
import UK.co.selvovia.flexinet.mobility.Moved;
import UK.co.selvovia.flexinet.mobility.Place;
import UK.co.selvovia.flexinet.mobility.binders.Purple;
import UK.co.selvovia.flexinet.mobility.comms.Encapsulate;
import UK.co.selvovia.flexinet.mobility.comms.ExportEntry;
import UK.co.selvovia.flexinet.mobility.comms.MOWComms;
import UK.co.selvovia.flexinet.mobility.comms.MOWCommsImp;
import UK.co.selvovia.flexinet.mobility.comms.MOWCommsImpFactory;
import UK.co.selvovia.flexinet.mobility.comms.TempCluster;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;
import UK.co.selvovia.flexinet.mobility.naming.MobileNamer;
import UK.co.selvovia.flexinet.mobility.naming.namer.MobileNamerImp;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;
import UK.co.selvovia.flexinet.util.applet.JVMAccess;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.awt.Frame;
import java.lang.reflect.Method;

/**
 * The implementation part of a place object - this is the actual software
 * through which it is implemented.
 */
public class PlaceImp implements LocalPlace


{

    /**
     * The name we use to make concatenation with extensions, such as _C
     * easier
     */
    private String  name; 

    /**
     * The debugging id of the last cluster created.
     */
    static private int debug_clusterid;


    /**
     * Holds the trader under "MOW.trader", the plain place name under "Place.name" and a Boolean
     * under "MOW.AWTenabled"; getProperty and setProperty read and write it directly.
     */
    protected FlexiProps properties;
    
    /**
     * Read through the static placeClass cache, so the Place class is loaded at most once however
     * many places are built. Names generated and resolved for this place use this interface.
     */
    protected Class publicIface = 
      (placeClass!=null)?placeClass:
	(placeClass=loadClass("UK.co.selvovia.flexinet.mobility.Place"));

    /**
     * Generated in the constructor for this object; initCluster resolves it through each new
     * cluster's comms so the cluster receives a Place reference.
     */
    private Name placename;

    /**
     * Moved clusters waiting for their sync call.
     */
    private PList pendinglist;

    

    /**
     * TempCluster.replace(Cluster, ExportEntry[]), called by both receiveMove and receiveCopy to
     * install an arriving cluster.
     */
    static private Method replaceMethod; 
    static private Method restartMethod;

    /**
     * Cluster.copied(), called with no arguments on the copy once replace has installed it.
     */
    static private Method copiedMethod;

    /**
     * One namer shared by every place in this JVM and by parseIfaceName.
     */
    static private MobileNamer localNamer;

    /**
     * Class caches filled lazily: each use site tests for null and assigns the result of
     * loadClass.
     */
    static Class placeClass;
    static Class tempClusterClass;
    static Class clusterClass;
    static Class exceptionClass;
    static Class placeImpClass;
    static Class taggedClass;

    static 
    {


	Copyright.echo();

	localNamer = new MobileNamerImp();

        // All three lookups share one try, so a failure on replace leaves restartMethod and
        // copiedMethod unset as well, and it is reported only through Debug.bug.
        try {      

           {

           

	    Class C = TempCluster.class;
	    Class[] params = new Class[2];
	    params[0] = Cluster.class;
	    // The array class is taken from an empty instance to match the ExportEntry[] parameter of
	    // replace.
	    params[1] = (new ExportEntry[0]).getClass();
            replaceMethod = C.getMethod("replace", params);

	    C = Cluster.class;
	    params = new Class[1];
	    params[0] = Exception.class;
            restartMethod = C.getMethod("restart", params);

	   


	    
            C = Cluster.class;
	    params = new Class[0];
            copiedMethod = C.getMethod("copied", params);

	   }


        } catch(Exception e)
        {
	    Debug.bug("Unexpected exception in method lookup");
        }
    }


    /**
     * Gives the plain constructor name, not the stringified interface name from getIfaceName.
     */
    public String toString()
    {
	return name;
    }


    /**
     * Parses a stringified place name and resolves it to a Place, using a
     * temporary comms object. Returns null if the name cannot be parsed
     * or resolved.
     */

    public static Place parseIfaceName(String place)
    {
	// A throwaway cluster and comms factory exist only to reach a binder; only BadName is caught,
	// and it yields null.
	Cluster C = new Cluster();
	MOWCommsImp comms = new MOWCommsImpFactory(
	    localNamer,C,"TempComms");
	
	try {
	    Name name =  
	    	comms.getBinder().parseName(place);
		Debug.trace(placeImpClass!=null?placeImpClass:
	    (placeImpClass=loadClass("UK.co.selvovia.flexinet.mobility.place.PlaceImp")),
			"Parsed name as :"+name);
	    return	(Place) 
		comms.getBinder().
		   resolveName(name,
		    	placeClass!=null?placeClass:
			  (placeClass=loadClass("UK.co.selvovia.flexinet.mobility.Place")));
	} catch (BadName be) { 
			Debug.trace(placeImpClass!=null?placeImpClass:
	    (placeImpClass=loadClass("UK.co.selvovia.flexinet.mobility.place.PlaceImp")),
	    "Failed to parse placename : "+place);
	    return null;
	}
    }

    public String getIfaceName()
    {
	try {
	    // Stringifies the generated place name, the form parseIfaceName reads back; a BadName
	    // gives "Unknown" instead of an exception.
	    return commsfactory.getBinder().stringifyName(placename);
	} catch(BadName e)
	{
	    return "Unknown";
	}
    }

    /**
     * Created in the constructor; it owns the place's own cluster, labelled name + "_C", and hands
     * out comms to every cluster created or received here.
     */
    MOWCommsImpFactory commsfactory;

    public PlaceImp(String name)
    {
		this(name,null);

    }
    
    /**
     * The one-argument constructor passes a null traderarg. The factory and the place cluster's
     * _init come before generateName, and the trader is built on the same binder.
     */
    public PlaceImp(String name, String traderarg)
    {
		this.name = name;
		
		Cluster C = new Cluster();
		commsfactory = new MOWCommsImpFactory(localNamer,C, name + "_C" );
		C._init(commsfactory,null);
		placename = commsfactory.getBinder().generateName(this, publicIface);

		properties = new FlexiProps();

		FNetTrader trader = new FNetTrader(traderarg, 
				   commsfactory.getBinder() );

		properties.setProperty("MOW.trader", trader);
		properties.setProperty("Place.name", name);

		Boolean enableawt = Boolean.FALSE;
	
		// Inside an applet the system property is never read and the flag stays FALSE. Otherwise
		// it defaults to "true"; new Boolean is true only for "true" in any case, so
		// -DMOW.AWTenabled=no stores FALSE and opens no frame.
		if(!JVMAccess.applet)
		{
		 	
		 String awtenabled = 
			System.getProperty("MOW.AWTenabled","true");

		 
		 enableawt = new Boolean(awtenabled);

		 if(enableawt.booleanValue() == true)
		 	makeFrame();

		}

		properties.setProperty("MOW.AWTenabled", enableawt);
    }


	/**
	 *	Initialise a new cluster.  Whether this is for a move or a
 	 *  fresh cluster is determined by whether oldname is null.
	 */
    private void initCluster(Cluster cluster, MobileClusterName oldname)
    {
		// Static counter shared by all places, so comms labels run "Cluster 1", "Cluster 2" and so
		// on across the JVM, not per place.
		debug_clusterid++;

		MOWComms tmpcomms;

		// A null oldname gets fresh comms; otherwise the overload taking the old name is used,
		// which receiveMove relies on.
		if(oldname == null)
	 		tmpcomms = commsfactory.getMOWComms(
					   this, cluster, "Cluster "+debug_clusterid);
		else
			tmpcomms = commsfactory.getMOWComms(this,cluster,
				"Cluster "+debug_clusterid, oldname);

		Place place;

		// If the place name cannot be resolved, the cluster is still initialised, with a null
		// place.
		try {
	    	place = (Place) tmpcomms.
		      getBinder().resolveName(placename, publicIface);
		} catch (BadName e)
		{
	    	Debug.trace(this,"Failed to resolve placename");
	    	place =null;
		}
		
		cluster._init(tmpcomms, place);


    }



    /**
     * Creates a new cluster of the given class, calling its init method
     * with no arguments.
     */

    public Tagged newCluster(Class cluster)
        throws InstantiationException
    {
        // A null args array is passed on as is.
        return newCluster(cluster, null);
    }



    /**
     * Version of above which allows specification of parameters.
     */

    public Tagged newCluster(Class clusterclass, Object[] args)        
	throws InstantiationException
    {
		
		if(args != null)
	    Debug.trace(this,"Creating cluster no args = "+args.length);
		else	
	    Debug.trace(this,"Creating cluster null args");
		
        Cluster C;

		try {

	    	// Needs an accessible no-argument constructor: IllegalAccessException is turned into
	    	// InstantiationException, while an InstantiationException from newInstance propagates
	    	// unchanged.
	    	C = (Cluster) clusterclass.newInstance();
	
		} catch(IllegalAccessException iae)
		{
	    	Debug.help("Cluster creation failed as constructor for "+
	    	   clusterclass.getName()+" is not public"
		   	);

			throw new InstantiationException();

		}

        // Comms are set up before init is matched or called, so init can use C.comms.
        initCluster(C, null);

		Method usedmethod;

		 // Pairs the place's binder with the new cluster's binder; init and the interface it
		 // returns go through this object.
		 Purple purple = new Purple(
	    	commsfactory.getBinder(), C.comms.getBinder(), false);

		 try {
	    	usedmethod = MethodUtil.matchMethod(C.getClass(),
							"init", args);
		 } catch(NotFoundException e)
		 {


		   	   Debug.trace(this,
	       	      "No suitable init method found (try1)");
		   	   boolean used = false;

		   	   // retry with Tagged arguments replaced by their interfaces
		   	   for(int i=0;args != null && i<args.length;i++)
		   	   {
		       		if(args[i] != null && 
			       (args[i].getClass() == 
			    (taggedClass!=null?taggedClass:
			      (taggedClass=loadClass("UK.co.selvovia.flexinet.core.naming.Tagged"))))
				)
		       		{
			   			used = true;
			   			args[i] = ((Tagged) args[i]).iface;
		       		}
		   	   }

		   if(!used)
		   {
		       Debug.help("No accessible init method found on class "+
				 C.getClass().getName()+
				 " to match newCluster(...) arguments" 
				  );
		       return null;
		   }
		       

		   Debug.trace(this,"Massaged init args, find method (2)");


		   try {
		       usedmethod = MethodUtil.matchMethod(C.getClass(),
							   "init", args);
		   } catch(NotFoundException ef)
		   {
		       Debug.trace(this,	
			   	"No suitable init method found (try2)");
		       Debug.help(
				  "No accessible init method found on class "+
				  C.getClass().getName()+
				  " to match newCluster(...) arguments" 
				  );
		       return null;
		   }
		 }

		  Object newiface;

		  Debug.trace(this,"invoke init(....)");

		  try {

		    // Any exception init throws comes back as the returned value, not as a
		    // BadCallException; the check below handles that.
		    newiface = purple.call(C, usedmethod, args);			
	
		} catch(BadCallException bce)
		{
	    Debug.trace(this,
			"purple.call raised exception: "+
			bce,bce);
	
	    Debug.help("Cluster creation failed. call on init(..)"+
		       " raised "+
		       bce.getClass().getName()
		       );

	    return null;
		}

		if(newiface instanceof  Throwable)
		{  Throwable se = (Throwable) newiface;

	    Debug.trace(this,"Cluster.init raised exception: "
			  +se,se);
	
	    Debug.help("Cluster creation failed. init(..)"+
		       " raised "+
		      newiface.getClass().getName()
		       );

	    return null;
		}

		Debug.trace(this,"Created new Cluster. iface= "+newiface);

		// A null interface is legal: the cluster still exists and callbackCreated still fires, but
		// newCluster returns null.
		if(newiface != null)
		Debug.trace(this,"ClusterCreate returned interface");
		

        callbackCreated(C.comms.getClusterName());


		if(newiface == null)
	    return null;
		
		// The Tagged records init's declared return type alongside the interface object.
		Class returnclass = usedmethod.getReturnType();

		Tagged ntagged = new Tagged(newiface, returnclass);

		return ntagged;


    }


    /**
     * Receives a moving cluster: transfers it into a new local cluster via
     * replace and records it as pending until sync is called for its new
     * name.
     */

    public MobileClusterName receiveMove(MobileClusterName oldname, 
		Cluster cluster, ExportEntry[] dlls)
    {
		Debug.trace(this, "----------------ReceivedMove.  "+
			"oldname = "+oldname);

		// NOTE HOW THE CLUSTER IS TRANSFERED BY REPLACE

		TempCluster temp = new TempCluster();

		// The temp cluster's comms are tied to oldname; replace moves the arriving cluster in and
		// returns the name it now answers to.
		initCluster(temp,oldname);

	 	Purple purple = new Purple(
	    	commsfactory.getBinder(), temp.comms.getBinder(), false);

		MobileClusterName newname;

		Debug.trace(this,"invoke replace(....)");

		try {

		    	Object[] p = new Object[2];
		        p[0] = cluster; p[1] = dlls;
		    	newname = 
				(MobileClusterName) purple.call(temp, replaceMethod, p);
			
		} catch(BadCallException bce)
		{
	    	Debug.trace(this,
			"purple.call raised exception: "+
			bce,bce);
	
	    	// On failure nothing is added to the pending list, so a later sync for this cluster
	    	// returns false.
	    	return null;
		}


		Debug.trace(this,"Name change "+oldname+"->"+newname);


		synchronized (this)
		{
		
		// Pushed at the head under the lock that sync uses; the entry keeps temp.real, the cluster
		// object sync will restart.
		pendinglist = new PList(newname, temp.real, pendinglist);

		}

		

		Debug.trace(this,"return from receiveMove");

		return newname;
			
    }


    /**
     * Completes a move: takes the named cluster off the pending list and
     * restarts it.
     */

    public boolean sync(MobileClusterName clustername)
    {

	Debug.trace(this,"Perfroming sync.... ");

	Cluster C;

	synchronized(this)
	{
	    // Searches from the head and unlinks the first entry whose name equals clustername; for a
	    // list B then A, sync(A) finds no match at B, sees A at B.next and sets B.next to A's
	    // successor.
	    if(pendinglist == null)
	    {
		Debug.trace(this,"Error: sync for object not in list");
		return false;
	    }

	    if(!pendinglist.name.equals(clustername) )
	    {
		PList pl = this.pendinglist;
		while(true)
		{
		    if(pl.next == null)
		    {
			Debug.trace(this,
					"Error: sync for object not in list");
			return false;
		    }

		    if(pl.next.name.equals(clustername) )
		    {
			C = pl.next.cluster;

			pl.next = pl.next.next;

			break;
		    }

		    pl = pl.next;
		}
		
	    } else {
		C = this.pendinglist.cluster;

		this.pendinglist = this.pendinglist.next;
	    }
	   
	}


	

	// Runs outside the lock, before restart, with a fresh Moved.
	callbackArrived(clustername, new Moved());
        
        try {

		
		Object[] p = new Object[1];
		p[0] = new Moved();
		Debug.trace(this,"invoke restart(Moved)");

			// A Moved instance is passed as restart's Exception argument; any failure is only
			// traced, and sync still returns true.
			Encapsulate.invoke(C, C, restartMethod, p);

	} catch(Exception se)
	{
	     Debug.trace(this,"Encapsulate.call raised exception : "+se); 
        }

	Debug.trace(this,"restarted cluster");


	return true;

    }



    /**
     * Receives a copied cluster and returns the interface it hands out.
     */

    public Tagged receiveCopy(Cluster clustercpy, ExportEntry[] dlls)
    {
		Debug.trace(this,"----------------ReceivedCopy");

		TempCluster temp = new TempCluster();

	

		initCluster(temp,null);

	 	Purple purple = new Purple(
	 	   	 commsfactory.getBinder(), temp.comms.getBinder(), false);

		MobileClusterName newname;
		
		Tagged newiface = null;
		
		Debug.trace(this,"copy: invoke replace(....)");

		try {
		
		    	Object[] p = new Object[2];
		        p[0] = clustercpy; p[1] = dlls;	

		    	// replace runs on the temp cluster and copied on the copy itself; the null
		    	// argument array stands for copied's empty parameter list.
		    	newname = (MobileClusterName) purple.call(temp, replaceMethod, p); 

			newiface = (Tagged) purple.call(clustercpy, copiedMethod, null); 

		} catch(BadCallException bce)
		{
	    	Debug.trace(this,
			"purple.call raised exception: "+
			bce,bce);
	
	    	return null;
		}


		// Copies need no sync, so arrival is reported here, once both calls succeed.
		callbackArrived(newname, new Copied());


		return newiface;
	
			
    }

  

    /**
     * Returns the place property stored under the given key, such as
     * 'MOW.AWTenabled'.
     */

     

    public Object getProperty(String key)
    {
		return properties.getProperty(key);
    }

    public void setProperty(String key, Object value)
    {
		properties.setProperty(key, value);
    }

	/**
	 *  invoke a method directly on a cluster
	 */
    protected final Object localInvoke(MobileClusterName cname, 
		Method m, Object[] params) throws BadCallException
    {
		Cluster cluster;

		// An unknown name gives a null cluster, reported as BadCallException so callers see the
		// same failure as a failed call.
		cluster = commsfactory.getLocalCluster(cname);

		if(cluster == null)
	    	throw new BadCallException();

	 	Purple purple = new Purple(
	 	   	commsfactory.getBinder(), cluster.comms.getBinder(), false);

		return purple.call(cluster, m, params);

    }


	/**
	 *	execute a no-arguments cluster method
	 */
    private final void localInvokeNoArgs(MobileClusterName cname, String mname)
    {
		// Looks up a public no-argument Cluster method by name on every call. A failed lookup
		// becomes a RuntimeException, but a failed invocation is only traced.
		Class c = 
		    clusterClass!=null?clusterClass:
			  (clusterClass=loadClass("UK.co.selvovia.flexinet.mobility.Cluster"));

		Class[] args = new Class[0];
		Object[] params = new Object[0];

		Method m=null;

		try {
		    m = c.getMethod(mname, args);
		} catch(Exception e)
		{
	    	throw new RuntimeException("Method lookup failed (unexpected)");
		}
		
		try {
		    localInvoke(cname, m, params);
		} catch(BadCallException bce)
		    {
			Debug.trace(this,"Call to "+mname+" failed. Cluster = "+cname);
		    }
    }

    protected final void invoke_destroy(MobileClusterName cname)
    {
		localInvokeNoArgs(cname,"destroy");
    }

    /**
     * Destroy runs after stop even when stop failed, since localInvokeNoArgs only traces the
     * failure.
     */
    protected final void invoke_stop(MobileClusterName cname)
    {
		localInvokeNoArgs(cname,"stop");
		invoke_destroy(cname);
    }



     


    /**
     * The callbacks do nothing here; subclasses can override them to observe arrivals, departures,
     * creations and destructions.
     */
    public void callbackArrived(MobileClusterName cname, Exception e)
    {

    }


    public void callbackLeft(MobileClusterName cname)
    {

    }


    public void callbackCreated(MobileClusterName cname)
    {


    }


    public void callbackDestroyed(MobileClusterName cname)
    {

    }


	/**
	 *	Create the place text frame
	 */
    private void makeFrame()
    {
	
	
		// Only reached from the constructor when AWT is enabled outside an applet; otherwise
		// placeFrame stays null.
		placeFrame = new PlaceFrame(name);

		placeFrame.show();
	

    }

	/**
	 *	Loads a class by name, rethrowing a missing class as
	 *	NoClassDefFoundError.
	 */
    static Class loadClass(String name)
    {
    	// A missing class becomes an Error, so the lazy class-cache expressions above need no
    	// checked-exception handling.
    	try {
	    	return Class.forName(name);
		} catch(ClassNotFoundException cnfe)
		{
	    	throw new NoClassDefFoundError(cnfe.getMessage());
		}
    }


    private Frame placeFrame;



}
