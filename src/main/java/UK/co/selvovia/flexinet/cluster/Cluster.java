package UK.co.selvovia.flexinet.cluster;

/**
 * This interface exploits the ability of a ClusterManager
 * to provide suitable Java equivalent Interface implementations
 * (stubs) for remotly provided services at run time.
 */
public abstract interface Cluster {
    /**
     * Create a object providing access to the cluster as an instance
     * of the Java interface specified as the first parameter. If the cluster
     * does not offer the given interface then an InstantiationException 
     * should be thrown. In particular if null is suppled then the default
     * this cluster supports should be returned.
     *
     * @param template the Class the returned object must support
     * if non-null. If null then a default should be returned -
     * typically the highest level Java interface the remote service
     * makes available in a form valid for the ClusterManager's encoding.
     * @param params any construction parameters supplied for an instance
     * of this interface to be generated.
     * @return          an instance of a Java object conforming to the
     * given interface specification.
     * @exception InstantiationException thrown if given interface not offered.
     */
	public UK.co.selvovia.flexinet.core.naming.Tagged createObject(
			Class template, Object[] params) throws java.lang.InstantiationException;
}
