package UK.co.selvovia.flexinet.mobility.comms;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.mobility.Cluster;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;

/**
 * This cluster is a dummy cluster that registers itself
 * and that is replaced by another cluster.
 *
 */
public class TempCluster extends Cluster
{
	/**
	 * Set before the comms is remapped, for others to pick up the cluster that replaced this one.
	 */
	public Cluster real;

	/**
	 * Replace the cluster on this comms with the given one and
	 * import the interfaces into it.
	 */
	public MobileClusterName replace(final Cluster c, final ExportEntry[] e)
	{

		/* remember this for somebody to pick up */
		real= c;
		/* replace it */
		final MobileClusterName ret= comms.replaceCluster(real);
		/* setup it's comms and place. */
		real._init(comms, this.getPlace());
		// Import runs after replaceCluster, so the exports are named under the base address that
		// was just returned.
		Debug.trace(this, "perform import");
		/* give it it's exports back. */
		comms.Import(e);
		Debug.trace(this, "done import");
		Debug.trace(this, "name = " + ret);
		/* return it's local name for the message to the requester. */
		return ret;
	}
}
