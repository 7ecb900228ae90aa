/*
 * Implements a place: a capsule manager that creates mobile clusters and holds place-wide
 * properties. setComms adds a trader and an AWT flag to the properties on its first effective
 * call. Every cluster creation path goes through internalCreateMobileCluster. That method wraps a
 * fresh MobileClusterManagerImp with the capsule comms, tells it its place, and returns its
 * cluster interface. The manager interface class is looked up by name once and cached in a static
 * field.
 */
package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.cluster.CapsuleComms;
import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.cluster.ClusterComms;
import UK.co.selvovia.flexinet.cluster.manager.CapsuleManagerImp;
import UK.co.selvovia.flexinet.cluster.manager.ClusterManagerImp;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;
import UK.co.selvovia.flexinet.util.applet.JVMAccess;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

public class PlaceImp extends CapsuleManagerImp implements Place {
    protected FlexiProps properties = new FlexiProps();
    protected String name;

    // create a place without wrapping it 

    public static CapsuleManagerImp newUnwrapped() {
	return new PlaceImp("unnamed");
    }

    public static PlaceImp newUnwrapped(String name) {
	return new PlaceImp(name);
    }

    public void setComms(ClusterComms ccomms,CapsuleComms comms)
    {
	// A later call, made once clusterComms is set, changes nothing.
	if (clusterComms == null) {
	    super.setComms(ccomms,comms);

	    // create a trader for this place
	    FNetTrader trader = new FNetTrader(null,ccomms.getBinderTop());

	    properties.setProperty("MOW.trader",trader);

	    // AWT is never enabled inside an applet
	    if (!JVMAccess.applet) {
		// The system property defaults to "true"; new Boolean(String) is true only for "true" in
		// any case, so any other value turns AWT off.
		String awts = System.getProperty("MOW.AWTenabled","true");
		Boolean ab = new Boolean(awts);

		properties.setProperty("MOW.AWTenabled",ab);
	    } else
		properties.setProperty("MOW.AWTenabled",Boolean.FALSE);
	}
    }

    protected Cluster internalCreateCluster(Name name,boolean isNamed)
	throws BadName {
	return internalCreateMobileCluster(name,isNamed);
    }

    protected MobileCluster internalCreateMobileCluster(Name name,boolean isNamed)
	throws BadName {
	MobileCluster iface;

	ClusterManagerImp cluster = MobileClusterManagerImp.newUnwrapped();
	MobileClusterManager cm;
		
	// With no name, wrap is given mobileNamer; with a name, it is given the name and the isNamed
	// flag instead.
	if (name == null)
	    cm = (MobileClusterManager)capsuleComms.wrap(cluster,mobileClusterManagerClass!=null?
							 mobileClusterManagerClass:(mobileClusterManagerClass=
										    classForName("UK.co.selvovia.flexinet.mobility.MobileClusterManager")),
							 mobileNamer,clusterComms);
	else
	    cm = (MobileClusterManager)capsuleComms.wrap(cluster,mobileClusterManagerClass!=null?
							 mobileClusterManagerClass:(mobileClusterManagerClass=
										    classForName("UK.co.selvovia.flexinet.mobility.MobileClusterManager")),
							 name,isNamed,clusterComms);

	// The place is set before the interface is returned, and the manager keeps only the first
	// place it is given.
	cm.setPlace(this);
	iface = (MobileCluster)cm.getClusterIface().iface;
	return iface;
    }

    /**
     * create a cluster in this place, caller
     * provides a name as a hint.
     */
  
    public MobileCluster createHintedMobileCluster(Name hint) {
	// isNamed is false here, so BadName is not expected; if it is thrown, it is reported and null
	// is returned.
	try {
	    return internalCreateMobileCluster(hint,false);
	} catch (BadName n) {
	    Debug.bug("BadName thrown in wrapClusterManager(....,false)");
	    return null;
	}
    }

    /**
     * create a cluster in this place, caller
     * has no idea of targets.
     */
  
    public MobileCluster createMobileCluster() {
	try {
	    return internalCreateMobileCluster(null,false);
	} catch (BadName n) {
	    Debug.bug("BadName thrown in wrapClusterManager(....,false)");
	    return null;
	}
    }

    /**
     * As with the above, but cluster is named.
     */
  
    public MobileCluster createNamedMobileCluster(Name name)
	throws BadName {
	return internalCreateMobileCluster(name,true);
    }

    /**
     * get property
     */

    public Object getProperty(String name) {
	return properties.getProperty(name);
    }

    static Class mobileClusterManagerClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError, an Error, so callers need not declare
     * it.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * The name is kept only as the "Place.name" property.
     */
    protected PlaceImp(String name) {
	properties.setProperty("Place.name",name);
    }
}
