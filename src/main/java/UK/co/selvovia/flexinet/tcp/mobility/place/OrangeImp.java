/*
 * Hosts mobile clusters at a named place that communicates over TCP. The constructor builds a
 * comms factory and binder, names the place through that binder, and stores the trader and AWT
 * settings as properties. New or arriving clusters each get their own comms through initCluster
 * and are driven through a Purple bridge between the place's binder and the cluster's binder. An
 * arriving move is installed by calling replace on a TempCluster and is queued in a pending list.
 * A later sync with the returned name removes it from the list and restarts it, so receiveMove
 * must come before sync for the same name. Reflective Method handles are looked up once, in the
 * static initializer.
 */
package UK.co.selvovia.flexinet.tcp.mobility.place;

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
import UK.co.selvovia.flexinet.mobility.comms.TempCluster;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;
import UK.co.selvovia.flexinet.mobility.naming.MobileNamer;
import UK.co.selvovia.flexinet.mobility.naming.namer.MobileNamerImp;
import UK.co.selvovia.flexinet.mobility.place.LocalPlace;
import UK.co.selvovia.flexinet.mobility.place.PList;
import UK.co.selvovia.flexinet.mobility.place.PlaceFrame;
import UK.co.selvovia.flexinet.tcp.mobility.comms.MOWOrangeImp;
import UK.co.selvovia.flexinet.tcp.mobility.comms.MOWOrangeImpFactory;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;
import UK.co.selvovia.flexinet.util.applet.JVMAccess;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.awt.Frame;
import java.lang.reflect.Method;

public class OrangeImp implements LocalPlace {
	private Name placename;

	private String name;
	private Frame placeFrame;

	private static MobileNamer localNamer;

	private PList pendinglist;

	private static int debug_clusterid;

	/**
	 * Supplies the place's binder, comms for each cluster, and lookup of local clusters by name.
	 */
	MOWOrangeImpFactory commsfactory;
	protected FlexiProps properties;

	private static Method replaceMethod,restartMethod;
	private static Method copiedMethod;

	/**
	 * Instance initializers run before the constructor body, so this is already set when the
	 * constructor generates placename; the class object is cached in the shared static placeClass.
	 */
	protected Class publicIface = (placeClass != null ? placeClass
			: ((placeClass = loadClass("UK.co.selvovia.flexinet.mobility.Place"))))
			;

	public OrangeImp(String name1) {
		this(name1, null);
	}

	/**
	 * trader may be null when reached through the one-argument constructor; it is handed straight
	 * to FNetTrader.
	 */
	public OrangeImp(String name1, String trader) {
		name = name1;

		Cluster cluster = new Cluster();

		// localNamer is already set here because the static initializer runs before any instance
		// is built.
		commsfactory = new MOWOrangeImpFactory(localNamer, cluster, name1
				+ "_C");
		cluster._init(commsfactory, null);
		placename = commsfactory.getBinder()
				.generateName(this, publicIface);

		properties = new FlexiProps();

		FNetTrader t = new FNetTrader(trader, commsfactory.getBinder());
		properties.setProperty("MOW.trader", t);
		properties.setProperty("Place.name", name1);
		Boolean useAWT = Boolean.FALSE;
		// Under an applet AWT stays off; otherwise the system property decides, and new
		// Boolean(String) yields true only for "true" in any case, so "yes" disables the frame.
		if (!JVMAccess.applet) {
			String defaultAWT = System.getProperty("MOW.AWTenabled", "true");
			useAWT = new Boolean(defaultAWT);
			if (useAWT.booleanValue())
				makeFrame();
		}

		properties.setProperty("MOW.AWTenabled", useAWT);
	}

	/** Initialise the communications of a new blank cluster. */
	private void initCluster(Cluster cluster, MobileClusterName clustName) {
		// Static counter shared by all places, used only to label comms as "Cluster 1", "Cluster
		// 2" and so on.
		debug_clusterid++;

		MOWComms comms;

		// With no name the factory makes the comms without a given cluster name; receiveMove
		// passes the old name here.
		if (clustName == null)
			comms = commsfactory.getMOWComms(this, cluster, "Cluster "
					+ debug_clusterid);
		else
			comms = commsfactory.getMOWComms(this, cluster, "Cluster "
					+ debug_clusterid, clustName);

		Place p; // Resolve the local place name
		try {
			// Resolving through the cluster's own binder gives the cluster a Place reference valid
			// in its own naming context; if resolution fails the cluster is initialised with a
			// null place.
			p = (Place) comms.getBinder().resolveName(placename, publicIface);
		} catch (BadName e) {
			Debug.trace(this, "Failed to resolve placename");
			p = null;
		}
		cluster._init(comms, p);
	}

	// Returns a tagged interface
	// to the new cluster to allow name resolution happen
	public Tagged newCluster(Class clazz) throws InstantiationException {
		return newCluster(clazz, null);
	}

	/**
	 * Returns null rather than throwing when no init method fits, init fails, or init returns
	 * null; only a non-public constructor raises InstantiationException.
	 */
	public Tagged newCluster(Class clazz, Object[] args)
			throws InstantiationException {
		if (args != null)
			Debug.trace(this, "Creating cluster no args = " + args.length);
		else
			Debug.trace(this, "Creating cluster null args");

		Cluster cluster = null;
		try {
			// newInstance needs a no-argument constructor on clazz.
			cluster = (Cluster) clazz.newInstance();
		} catch (IllegalAccessException e) {
			Debug.help("Cluster creation failed as constructor for "
					+ clazz.getName() + " is not public");
			throw new InstantiationException();
		}

		initCluster(cluster, null);

		Purple purple1 = new Purple(commsfactory.getBinder(), cluster.comms
				.getBinder(), false);

		Method init = null;

		try {
			init = MethodUtil.matchMethod(cluster.getClass(),
					"init", args);
		} catch (NotFoundException e) {
			Debug.trace(this, "No suitable init method found (try1)");
			boolean taggedFound = false;
			// Only arguments whose class is exactly Tagged are unwrapped, not subclasses, and the
			// caller's args array is changed in place. For example, [Tagged(x), "a"] becomes [x,
			// "a"] before the second match.
			for (int i = 0; args != null && i < args.length; i++) {
				if (args[i] != null
						&& args[i].getClass() == (taggedClass != null ? taggedClass
								: ((taggedClass = loadClass("UK.co.selvovia.flexinet.core.naming.Tagged"))))) {
					args[i] = ((Tagged)args[i]).iface;
					taggedFound = true;
				}
			}

			if (!taggedFound) {
				Debug.help("No accessible init method found on class "
						+ cluster.getClass().getName()
						+ " to match newCluster(...) arguments");
				return null;
			} else {
				Debug.trace(this, "Massaged init args, find method (2)");
			}

			try {
				init = (Method) MethodUtil.matchMethod(
						cluster.getClass(), "init", args);
			} catch (NotFoundException e2) {
				Debug.trace(this, "No suitable init method found (try2)");
				Debug.help("No accessible init method found on class "
						+ cluster.getClass().getName()
						+ " to match newCluster(...) arguments");
				return null;
			}
		}

		Object ret = null;
		Debug.trace(this, "invoke init(....)");
		try {
			// A Throwable result means init itself threw; that case is handled just below, and the
			// returned value is not treated as an interface.
			ret = purple1.call(cluster, init, args);
		} catch (BadCallException e) {
			Debug.trace(this, "purple.call raised exception: " + e, e);
			Debug.help("Cluster creation failed. call on init(..) raised "
					+ e.getClass().getName());
			return null;
		}

		if (ret instanceof Throwable) {
			Throwable e = (Throwable) ret;
			Debug.trace(this, "Cluster.init raised exception: " + e, e);
			Debug.help("Cluster creation failed. init(..) raised "
					+ ret.getClass().getName());
			return null;
		}

		Debug.trace(this, "Created new Cluster. iface= " + ret);

		if (ret != null)
			Debug.trace(this, "ClusterCreate returned interface");

		// The created callback fires even when init returned null.
		callbackCreated(cluster.comms.getClusterName());

		if (ret == null) {
			return null;
		}

		// The Tagged pairs the interface with init's declared return type, so callers resolve it
		// as that type.
		Class ifClass = init.getReturnType();
		return new Tagged(ret, ifClass);
	}

	
	/**
	 * Returns null if replace fails, and in that case nothing is queued for sync.
	 */
	public MobileClusterName receiveMove(MobileClusterName oldname, Cluster cluster,
			ExportEntry[] imports) {
		Debug.trace(this, "----------------ReceivedMove.  oldname = "+oldname);

		// Need a temp cluster for the comms aspects.
		TempCluster tempCluster = new TempCluster();

		initCluster(tempCluster, oldname);

		// Call_Up
		Purple purple1 = new Purple(commsfactory.getBinder(), tempCluster.comms
				.getBinder(), false);

		Debug.trace(this, "invoke replace(....)");

		MobileClusterName name;
		try {
			// replace takes the real cluster and its imports and returns the name it will use at
			// this place.
			name = (MobileClusterName)purple1.call(tempCluster, replaceMethod, new Object[]{cluster,imports});
		} catch (BadCallException e) {
			Debug.trace(this, "purple.call raised exception: " + e, e);
			return null;
		}

		Debug.trace(this, "Name change "+oldname+"->"+name);

		synchronized(this)
		{
			// New entries go at the head, so the list holds moves still waiting for their sync.
			pendinglist = new PList(name, tempCluster.real, pendinglist);
		}

		Debug.trace(this, "return from receiveMove");
		return name;
	}

	
	
	/**
	 * Returns false when name was never queued or was already synced, so a duplicate sync for the
	 * same name fails.
	 */
	public boolean sync(MobileClusterName name) {
		Debug.trace(this, "Perfroming sync.... ");
		Cluster c;
		
		synchronized (this) {
		if (pendinglist == null) {
			Debug.trace(this,"Error: sync for object not in list");
			return false;
		}
		// The head is checked first because removing it means moving pendinglist itself. Later
		// matches are unlinked through the previous node's next.
		if (pendinglist.name.equals(name)) {
			c = pendinglist.cluster;
			
			pendinglist = pendinglist.next;
		}
		else
		{
			PList p = pendinglist;
			while (true) {
				if (p.next == null) {
					Debug.trace(this,"Error: sync for object not in list");
					return false;
				}
				if (p.next.name.equals(name)) {
					c = p.next.cluster;
					p.next = p.next.next;
					break;
				}
				p = p.next;
			}
		}
		}
		// The arrival callback and the restart run outside the lock, after the entry has been
		// removed.
		callbackArrived(name, new Moved());

		try {
			Debug.trace(this, "invoke restart(Moved)");
			// Failures in restart are only traced, and sync still returns true.
			Encapsulate.invoke(c, c, restartMethod 
					, new Object[] { new Moved() });
		} catch (Exception e) {
			Debug.trace(this, "Encapsulate.call raised exception : " + e);
		}

		Debug.trace(this, "restarted cluster");
		
		return true;
	}

	
	/**
	 * Unlike a move, a copy is not queued: replace and copied run at once, and the Tagged from
	 * copied is returned.
	 */
	public Tagged receiveCopy(Cluster cluster, ExportEntry[] imports) {
		Debug.trace(this, "----------------ReceivedCopy");

		Cluster tempCluster = new TempCluster();

		initCluster(tempCluster, null);

		// Call_Up
		Purple purple1 = new Purple(commsfactory.getBinder(), tempCluster.comms.getBinder(), false);

		Debug.trace(this, "copy: invoke replace(....)");

		MobileClusterName name;
		Tagged iface;
		try {
			name = (MobileClusterName)purple1.call(tempCluster, replaceMethod, new Object[]{cluster,imports});
			
			// Call the copied() method on the real cluster.

			iface = (Tagged)purple1.call(cluster, copiedMethod,null);
		} catch (BadCallException e) {
			Debug.trace(this, "purple.call raised exception: " + e, e);
			return null;
		}

		callbackArrived(name, new Copied());
		return iface;
	}

	public Object getProperty(String prop) {
		return properties.getProperty(prop);
	}

	public void setProperty(String prop, Object value) {
		properties.setProperty(prop, value);
	}

	public String toString() {
		return name;
	}

	
	/**
	 * Throws BadCallException when the factory has no local cluster of that name.
	 */
	protected final Object localInvoke(MobileClusterName name, Method method, Object[] args) throws BadCallException {
		Cluster c = commsfactory.getLocalCluster(name);
		if (c==null)
			throw new BadCallException();
		
		return new Purple(commsfactory.getBinder(), c.comms.getBinder(), false)
				.call(c, method, args);
	}
		
	
	/**
	 * Looks up a public no-argument Cluster method by name. Call failures are only traced, so the
	 * caller never sees them.
	 */
	private final void localInvokeNoArgs(MobileClusterName name, String methodName) {
		Method m;
		Class inner[] = new Class[0];
		Object argss[] = new Object[0];
		
		Class clusterClass1 = (clusterClass != null ? clusterClass
							: ((clusterClass = loadClass("UK.co.selvovia.flexinet.mobility.Cluster"))));
		
		try { m = clusterClass1.getMethod(methodName,inner); } 
		catch(Exception e) {throw new  RuntimeException("Method lookup failed (unexpected)");}
		
		try {
			localInvoke(name, m, argss);
		} catch (BadCallException e) {
			Debug.trace(this, "Call to " + methodName +" failed. Cluster = "+name);
		}
	}
	
	
	protected final void invoke_destroy(MobileClusterName name)
	{
		localInvokeNoArgs(name,"destroy");
	}

	/**
	 * Stops the cluster, then destroys it. Destroy is attempted even if stop failed, because each
	 * call's failure is only traced.
	 */
	protected final void invoke_stop(MobileClusterName name) {
		localInvokeNoArgs(name,"stop");
		localInvokeNoArgs(name,"destroy");
	}
	
	/**
	 * Empty hooks, which subclasses may override to react to clusters arriving, leaving, being
	 * created or being destroyed.
	 */
	public void callbackArrived(MobileClusterName name, Exception e) {
	}

	public void callbackLeft(MobileClusterName name) {
	}

	public void callbackCreated(MobileClusterName name) {
	}

	public void callbackDestroyed(MobileClusterName name) {
	}

	private void makeFrame() {
		placeFrame = new PlaceFrame(name);
		placeFrame.show();
	}

	/**
	 * Turns a checked ClassNotFoundException into NoClassDefFoundError, so the inline lazy lookups
	 * need no try block.
	 */
	static Class loadClass(String name) {
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Filled lazily by the "field != null ? field : (field = loadClass(...))" pattern used
	 * throughout.
	 */
	static Class placeClass, tempClusterClass, clusterClass, exceptionClass,
				 orangeImpClass, taggedClass;
	
	
	/**
	 * Caches replace(Cluster, ExportEntry[]) on TempCluster, and restart(Exception) and copied()
	 * on Cluster. If a lookup fails it is only reported, and the remaining handles stay null.
	 */
	static
	{
		Copyright.echo();
		localNamer = new MobileNamerImp();
		
		try {
			replaceMethod = (tempClusterClass != null ? tempClusterClass
										: ((tempClusterClass = loadClass("UK.co.selvovia.flexinet.mobility.comms.TempCluster")))).getMethod(
						"replace",
						new Class[] {
								(clusterClass != null ? clusterClass
										: ((clusterClass = loadClass("UK.co.selvovia.flexinet.mobility.Cluster")))),
								(new ExportEntry[] {}).getClass() });
						
			restartMethod = (clusterClass != null ? clusterClass:  ((clusterClass = loadClass("UK.co.selvovia.flexinet.mobility.Cluster"))))  
							.getMethod("restart",
							  new Class[] {
									(exceptionClass != null ? exceptionClass
											: ((exceptionClass = loadClass("java.lang.Exception"))))
							});
			
			copiedMethod = (clusterClass != null ? clusterClass
			        : (clusterClass = loadClass("UK.co.selvovia.flexinet.mobility.Cluster"))).getMethod("copied",new Class[0]);
		
		} catch (Exception e) {
			
			Debug.bug("Unexpected exception in method lookup");
		}
		
	}

	/**
	 * Builds a throwaway factory named "TempComms" only to parse the string and resolve it as a
	 * Place; returns null if the string is not a valid name.
	 */
	public static Place parseIfaceName(String placename) {
		Cluster cluster = new Cluster();

		MOWOrangeImpFactory commsfactory = new MOWOrangeImpFactory(localNamer,
				cluster, "TempComms");

		Name name;

		try {
			name = commsfactory.getBinder().parseName(placename);
			Debug.trace((orangeImpClass != null?orangeImpClass:
				((orangeImpClass = loadClass("UK.co.selvovia.flexinet.tcp.mobility.place.OrangeImp")))),"Parsed name as :" + name);

			return (Place)commsfactory.getBinder().resolveName(
			name,
			(placeClass != null ? placeClass
						: ((placeClass = loadClass("UK.co.selvovia.flexinet.mobility.Place")))));

		} catch (BadName e) {
			Debug.trace((orangeImpClass != null?orangeImpClass:
				((orangeImpClass = loadClass("UK.co.selvovia.flexinet.tcp.mobility.place.OrangeImp")))),"Failed to parse placename : " + placename);
			return null;
		}
	}

	/**
	 * Gives the string form that parseIfaceName accepts, or "Unknown" if the binder cannot
	 * stringify placename.
	 */
	public String getIfaceName() {
		try {
			String name = commsfactory.getBinder().stringifyName(placename);
			return name;
		} catch (BadName e) {
		}
		return "Unknown";
	}
		
}
