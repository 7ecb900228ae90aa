package UK.co.selvovia.flexinet.cluster;

import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 * Interface implemented by local providers of services providing
 * objects possibly capable of being called remotely.
 */
public abstract interface ClusterManager {

    /**
     * Set the manager's cluster's communications instance.
     * @param instance COMMS instance to be used under this cluster.
     */
	public abstract void setComms(ClusterComms instance);

    /**
     * Called before resuming processing of a mailbox within the cluster.
     * If this method returns false then processing should stop at once.
     * Whenever TRUE is returned caller MUST ensure endCall() called.
     * @return         boolean TRUE if clusters document access is locked.
     */
	abstract public boolean startCall();

    /**
     * Called after ressuming processing of a mailbox within the cluster.
     * Its role is to tell the manager ensuring serial access to the FlexiNet
     * structures held by a particular cluster that the lock can be terminated.
     */
	abstract public void endCall();

    /**
     * Fetch the ThreadGroup associated with the manager. This is used
     * to ensure that all calls of the services provided by the cluster occur
     * within one thread group.
     * @return         ThreadGroup associated with this ClusterManager
     * implementation.  
     */
	public abstract java.lang.ThreadGroup getThreadGroup();

    /**
     * Returns a useable reference to the cluster represented by the
     * ClusterManager instance.
     * @return         the reference to the cluster encapsulated in a
     * suitable Java object.
     */
	abstract public Tagged getClusterIface();
}
