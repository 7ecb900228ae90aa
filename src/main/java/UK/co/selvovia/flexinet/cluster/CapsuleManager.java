package UK.co.selvovia.flexinet.cluster;

/**
 * Interface implemented by local providers of services which
 * maintain collections of mobile objects. A suitably implemented
 * CapsuleManager should ensure that when a Cluster is moved between
 * CapsuleComms instances this is reflected in the Name parse methods
 * and FlexiNet relocate calls.
 * @see ClusterManager
 */
public abstract interface CapsuleManager extends ClusterManager {

    /**
     * Set the manager's cluster's communications instance and, if not null,
     * the CapsuleComms. The initial call to this method should empty all
     * the current set of exported objects and set up the new bindery given.
     * @param instance ClusterComms instance to be used under this Capsule.
     * @param newCluster can be NULL or CapsuleComms instance.
     */
	public abstract void setComms(ClusterComms instance,
			CapsuleComms newCluster);
}
