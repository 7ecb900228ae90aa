package UK.co.selvovia.flexinet.cluster.manager;

import UK.co.selvovia.flexinet.cluster.Capsule;
import UK.co.selvovia.flexinet.cluster.CapsuleComms;
import UK.co.selvovia.flexinet.cluster.CapsuleManager;
import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.cluster.ClusterComms;
import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.cluster.naming.MobileNamer;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 * Implementation of the Capsule interface.
 * <p>
 * The capsule provides a base from which a capsule can be initialized from
 * a CapsuleComms object.  It also does much of the work behind
 * {@link CapsuleManager}. In particular creation of clusters with
 * 'interesting' local interfaces and creation of clusters with cluster names.
 * <p>
 * A CapsuleManagerImp can either be included into a capsule by wrapping or
 * composition. If included by wrapping the wrapper must  interpose itself between
 * this class and the CapsuleComms object passed via
 * {@link CapsuleManagerImp#setComms}.
 * 
 *
 */
public class CapsuleManagerImp implements Capsule, CapsuleManager
{
	protected CapsuleComms capsuleComms;
	protected ClusterComms clusterComms;
	protected MobileNamer mobileNamer=null; 
	protected ThreadGroup threadGroup=new ThreadGroup("<capsule>");
	protected String bootstrap;
	
	/**
	 * This is looked up on first cluster creation and shared by all instances. It is
	 * unsynchronised, so concurrent first creations may each look it up.
	 */
	private static Class cachedClusterManagerClass;
	
	public static CapsuleManagerImp newUnwrapped()
	{ return new CapsuleManagerImp();}
	
	// <i>Maps a string fully qualified class name to a class object.</i>
	
	static Class classForName(String str)
	{
		try
		{ return Class.forName(str); }
		catch (ClassNotFoundException cnfe)
		{
			// The checked ClassNotFoundException becomes an unchecked error, so a missing class is
			// treated as a linkage fault rather than something callers must handle.
			throw (new NoClassDefFoundError(cnfe.getMessage()));
		}
	}
	
	protected CapsuleManagerImp()
	{}
	
	/**
	 * The capsule itself is never locked, so calls are always admitted and endCall has nothing to
	 * release.
	 */
	public boolean startCall()
	{
		return true;
	}
	
	public void endCall()
	{
		return;
	}
	
	/**
	 * Return the ThreadGroup being used by the capsule.
	 * @return The ThreadGroup used by suspends and resumes
	 */
	public ThreadGroup getThreadGroup()
	{ return threadGroup; }
	
	/**
	 * Return the capsules tagged distinguished interface.
	 * To be implemented by outer capsule if at all.
	 */
	public Tagged getClusterIface()
	{ return null; }
	
	/** 
	 * Use this MobileNamer when creating new clusters.
	 * <p>
	 * This binds the MobileNamer used for creating new clusters.
	 * 
	 * @param 	  mobileNamer	MobileNamer to use with new clusters
	 */	
	public void setMobileNamer(MobileNamer mobileNamer)
	{
		this.mobileNamer=mobileNamer;
	}
	
	/** 
	 * Use this ClusterComms to connect to the outside.
	 * <p>
	 * Only the first call of either setComms method has effect.
	 * 
	 * @param 	  clusterComms  Provides inter capsular comms
	 */
	public void setComms(ClusterComms clusterComms)
	{
		// Later calls are ignored, including calls to the two-argument form, because both forms
		// test only clusterComms.
		if (this.clusterComms==null)
		{ this.clusterComms=clusterComms; }
	}
	
	/** 
	 * Use this ClusterComms to connect to the outside and this
	 * CapsuleComms to wrap new clusters.
	 * <p>
	 * Only the first call of either setComms method has effect.
	 *  
	 * @param 	  clusterComms  Provides inter capsular comms
	 * @param 	  capsuleComms  Provides capsular communication access
	 */	
	public void setComms(final ClusterComms clusterComms,CapsuleComms capsuleComms)
	{
		if ((this.clusterComms==null))
		{ 
			// capsuleComms is only ever set here, and only when clusterComms was still unset.
			this.clusterComms=clusterComms;
			this.capsuleComms=capsuleComms;
		}
	}
	
	protected Cluster internalCreateCluster(Name name,boolean named) throws BadName
	{
		ClusterManagerImp create=ClusterManagerImp.newUnwrapped();
		ClusterManager clusterManager;
		
		// With no name, the wrap gets the mobileNamer. Otherwise it gets the name plus the named
		// flag, which decides whether the name becomes the cluster's own or is only a hint.
		if (name==null)
		{
			clusterManager=(ClusterManager)capsuleComms.wrap
				(	create,
					cachedClusterManagerClass==null?
							cachedClusterManagerClass=
								classForName
									("UK.co.selvovia.flexinet.cluster.ClusterManager")
							:cachedClusterManagerClass,
					mobileNamer,
					clusterComms);
		}
		else
		{
			clusterManager=(ClusterManager)capsuleComms.wrap
				(	create,
					cachedClusterManagerClass==null?
							cachedClusterManagerClass=
								classForName
									("UK.co.selvovia.flexinet.cluster.ClusterManager")
							:cachedClusterManagerClass,
					name,
					named,
					clusterComms);
		}
		
		// The caller receives the interface object carried by the manager's tagged Cluster
		// interface, not the ClusterManager itself.
		return (Cluster)clusterManager.getClusterIface().iface;
	}
	
	/**
	 * Creates a new cluster, passing the given name to the wrap as a hint
	 * rather than as the cluster's name.
	 *  
	 * @return  Cluster as viewed from within the capsule.
	 * @param   clusterName hint for naming the cluster
	 */
	public Cluster createHintedCluster(Name clusterName)
	{
		try
		{
			return internalCreateCluster(clusterName,false);
		} catch (BadName bn)
		{
			// With named false the name is only a hint, so BadName is logged as unexpected and
			// null is returned instead of propagating it.
			Debug.bug("BadName thrown in wrapClusterManager(....,false)");
			return null;
		}
	}
	
	public Cluster createCluster()
	{
		try
		{
			return internalCreateCluster(null,false);
		} catch (BadName bn)
		{
			Debug.bug("BadName thrown in wrapClusterManager(....,false)");
			return null;
		}
	}
	
	/**
	 * Creates and name new clusters so it is known to the rest of the world
	 * by the given name.
	 *  
	 * @return  Cluster as viewed from within the capsule.
	 * @param   clusterName represents the name of the cluster
	 */
	public Cluster createNamedCluster(Name clusterName) throws BadName
	{
		// Only this path passes BadName to the caller.
		return internalCreateCluster(clusterName,true);
	}
}
