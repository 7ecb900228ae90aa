package UK.co.selvovia.flexinet.mobility.comms;

import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.mobility.Cluster;
import UK.co.selvovia.flexinet.mobility.naming.MobileClusterName;

/**
 * This interface is used by the cluster. It hides all of the
 * payload from the code in the Cluster layer.
 *
 */
public interface MOWComms extends CallUp
{
	/**
	 * Return exportable objects.
	 *
	 */
	ExportEntry[] getExports();
	/**
	 * Instruct the cluster to bind this
	 * entry to the name table for use.
	 *
	 */
	boolean Import(ExportEntry e[]);
	/**
	 * Request a redirection of the cluster.
	 *
	 */
	boolean redirectToCluster(MobileClusterName n);
	/**
	 * Incarnate, this call should replace the cluster already
	 * there with the one passed as an argument
	 *
	 */
	MobileClusterName replaceCluster(Cluster c);
	/**
	 * Return the name of the cluster.
	 *
	 */
	MobileClusterName getClusterName();
	/**
	 * Drop the mux entry and call back to
	 * the place.
	 */
	void destroy();

	/**
	 * Thread group in which each invocation's EThread is created. One group exists per comms, made
	 * from the name given at init.
	 */
	public ThreadGroup getThreadGroup();

	/**
	 * Pass an incoming call up to the comms.
	 */
	public void callup(CallData cd) throws BadCallException;

	/**
	 * The location independent name bindings
	 */
	public Binder getBinder();
}
