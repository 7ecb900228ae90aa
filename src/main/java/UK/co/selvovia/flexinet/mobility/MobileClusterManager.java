package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.cluster.ClusterManager;

/**
 * Place capability on mobile cluster
 *
 */

public interface MobileClusterManager extends ClusterManager {
    /** Place object is told to which place
     *  it belongs
     */
    public void setPlace(Place p);
}
