package UK.co.selvovia.flexinet.cluster;

/**
 * Interface implemented by ClusterManager instances for all those
 * local providers of services whose objects are mobile
 * but not localised to a given Cluster instance.
 */
public abstract interface CapsuleResolver {

    /**
     * Get the number of segments within the buffers managed by the
     * capsule.
     * @return The the number of segments within the buffers managed
     * by the capsule.
     */
	abstract public int getNoBufferSegments();

    /**
     * Provides access to the SessionManager instance encapsulating all
     * session reference maps held within the capsule.
     * @return the SessionManager managing session references create in
     * capsule for use within calls on it.
     */
	abstract public UK.co.selvovia.flexinet.core.call.SessionManager getSessionManager();

    /**
     * Provides access to the OutputBufferPool instance from which all
     * all items traversing the capsule are allocated.
     * @return the OutputBufferPool instance used within the capsule.
     */
	abstract public UK.co.selvovia.flexinet.core.buffer.OutputBufferPool getOutputBufferPool();

    /**
     * Provides access to the capsule's CallDown instance.
     * @return the CallDown instance used within the capsule.
     */
	abstract public UK.co.selvovia.flexinet.core.call.CallDown getCallDown();

    /**
     * Parse a String and return a representation for the Address
     * object represented in the MOW style for this capsule. This may be 
     * null if the capsule offers no access to new global names.
     * @param stringRep a String representation appropriate to the
     * RPC & binding style for the capsulecommsms used within this capsule.
     * @return the name represented in this MOW style.
     * @exception BadName Thrown if the string representation is deemed
     * unacceptable for this instance of clustercomms.
     */
	abstract public UK.co.selvovia.flexinet.core.naming.Address parseClusterName(
			String stringRep) throws UK.co.selvovia.flexinet.core.naming.BadName;
}
