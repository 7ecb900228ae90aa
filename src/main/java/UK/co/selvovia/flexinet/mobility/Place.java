package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.mobility.comms.ExportEntry;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;

/**
 * Abstract interface of a Place which has rights to receive object moves, 
 * copies and to spawn clusters.
 * There is also a method provided to ask for local System properties.
 * 
 */

public interface Place{
	/**
	 * This method is the most specialised, providing an given
	 * properties on the new cluster at the given class.
	 * @param cl The class of the cluster you wish to spown.
	 * @param par An array of objects describing the properties you
	 *   wish to set for the cluster.
	 * @return A proxy to the cluster.
	 * @throws InstantiationException if the cluster cannot be created.
	 */
	Tagged newCluster(Class cl,Object[] par) throws java.lang.InstantiationException;
	/**
	 * This method provides a tagged proxy to a cluster of class 'cl'
	 * with the inherted location properties of the place.
	 * @throws InstantiationException if the cluster cannot be created.
	 */
	Tagged newCluster(Class cl) throws java.lang.InstantiationException;
	/**
	 * This method fetches a system property that is associated
	 * with this place.
	 */
  Object getProperty(String message);
	
	/**
	 * This method is called with a naming context and the cluster
	 * object to be moved.  A new local name for the cluster is returned.
	 * This could throw an exception, or return null, in order to
	 * refuse a move.
	 */
	MobileClusterName receiveMove(MobileClusterName origin,Cluster clusObject,UK.co.selvovia.flexinet.mobility.comms.ExportEntry[] exports);
	/** 
	 * This method is called for the initiator of the move, so it can carry
	 * out its initialisation, and its names can be redirected.
	 * It will return false on failure to cancel the move.
	 */
	boolean sync(MobileClusterName localName);
	/**
	 * This is the method to be called in order to start a copy operation.
	 * A tagged reference is returned or null.
	 */
	Tagged receiveCopy(Cluster nu,UK.co.selvovia.flexinet.mobility.comms.ExportEntry[] exports);
}
