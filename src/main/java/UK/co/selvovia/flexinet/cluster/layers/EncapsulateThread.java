/*
 * Runs one call on its own thread in the cluster manager's thread group, admitting it through
 * startCall and always pairing it with endCall; any BadCallException is kept in badcall for the
 * thread that joins it to rethrow.
 */
package UK.co.selvovia.flexinet.cluster.layers;

import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.cluster.naming.OutdatedNameException;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallUp;

class EncapsulateThread extends Thread
{
	private CallData data;
	private ClusterManager clustermanager;
	public BadCallException badcall;
	private CallUp up;
	
	public void run()
	{
	    try
	    {
		if (!clustermanager.startCall()) throw new OutdatedNameException();
		badcall=null;
		up.callup(data);
	    } catch (BadCallException bce)
	    {
		badcall=bce;
	    } catch (ThreadDeath td)
	    {
		// Records a generic failure so the joiner still sees an error, then rethrows so the thread
		// stops.
		badcall=new BadCallException();
		throw td;
	    } finally
	    {
		clustermanager.endCall();
	    }
	}

	EncapsulateThread (ClusterManager clustermanager,CallData data,CallUp up)
	{
		super (clustermanager.getThreadGroup(),"Call");
		this.clustermanager=clustermanager;
		this.data=data;
		this.up=up;
	}
}
