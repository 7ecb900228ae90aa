package UK.co.selvovia.flexinet.cluster;

import UK.co.selvovia.flexinet.core.naming.Name;

/**
 * Interface implemented by ClusterManager instances for all those
 * local providers of services whose objects are mobile
 * but not localised to a given Cluster instance.
 */
public abstract interface Capsule {

    /**
     * Create a new Cluster instance for private use by a local provider
     * of objects mobile within a Capsule of clusters.
     * @return         the Cluster instance allocated.
     */
	abstract UK.co.selvovia.flexinet.cluster.Cluster createCluster();
    /**
     * Create a new Cluster instance within the capsule to provide
     * objects referenceable by Names which match the supplied Template.
     * @param template the Name Template references matching this
     * Template are implied to be within this Cluster and should be
     * directed to the Cluster instance returned.
     * @return         the Cluster instance allocated.
     */
	abstract UK.co.selvovia.flexinet.cluster.Cluster createHintedCluster(Name template);
    /**
     * Create a new Cluster instance within the capsule to provide
     * objects referenceable by Names which match the supplied Template.
     * @param template the Name Template references matching this
     * Template are implied to be within this Cluster and should be
     * directed to the Cluster instance returned.
     * @return         the Cluster instance allocated.
     * @exception BadName if the Template is unacceptible.
     */
	abstract UK.co.selvovia.flexinet.cluster.Cluster createNamedCluster(Name template) 
		    throws UK.co.selvovia.flexinet.core.naming.BadName;
}
