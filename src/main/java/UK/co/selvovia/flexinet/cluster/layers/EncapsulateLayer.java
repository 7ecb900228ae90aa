package UK.co.selvovia.flexinet.cluster.layers;

import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallUp;

/**
 * Net layer to wrap up all downcalls to a cluster in an EncapsulateThread.
 * This allows downcalls to be synchronised with threads called up from the
 * cluster.
 * <p>
 * By concentrating the locks and threads at the level of the cluster interface
 * the granularity of locks is higher and the penalty for shared address spaces
 * within a capsule is minimised. 
 *
 */
public class EncapsulateLayer implements CallUp 
{
    private CallUp up;
    private long waittime;
    private ClusterManager clustermanager;
    
    /**
     * Perform the appropriate callup in response to a method call.
     * 
     * @param   data                    - CallData structure.
     * @throws  BadCallException        - If the callup method fails to resolve
     *                                    or if it raises it.
     */
    public void callup (CallData data)
        throws BadCallException {
	
	// Each downcall runs on its own thread in the cluster manager's thread group. This lets it be
	// held by the cluster's lock and joined with the cluster's other threads.
	EncapsulateThread thread=
	    new EncapsulateThread (clustermanager,data,up);
	thread.start();
	
	// The caller blocks until the call thread ends. An interrupt here abandons the wait but leaves
	// the call thread running.
	try { thread.join();
	} catch (InterruptedException e) {
	    throw new BadCallException("Interrupted");
	}

	/* Note join() guarantees that badcall, if any, assignment will be 
	 * visible to us at this point
	 */

	if (thread.badcall != null) throw thread.badcall;
    }
    
    /**
     * Initializes this layer.
     *
     * @param   up                  - CallUp to pass all calls to.
     * @param   clustermanager      - ClusterManager of the cluster being called.
     */
    public void init (CallUp up,ClusterManager clustermanager)
    {
	this.up=up;
	this.waittime=0;
	this.clustermanager=clustermanager;
    }
}
