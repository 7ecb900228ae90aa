package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.cluster.ClusterState;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 * This interface is used to
 * proxy move an object both on the syscomm
 * interface and move stage.
 *
 */
public interface MobileCluster extends Cluster {
    /** Receive the state of a moving cluster and
     *  return the name of the cluster receiving it.
     */
    public Name receiveMove(ClusterState state);

    /**
     * Called once naming has been redirected, to rebuild the
     * received state and resume it.
     */
    public void syncMove();

    /** 
     * Called if this is to be a copy operation
     */
    public Tagged receiveCopy(ClusterState state);
}
