package UK.co.selvovia.flexinet.mobility.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.mobility.Cluster;
import UK.co.selvovia.flexinet.mobility.comms.OutdatedNameException;

/** runs each upcall in a separate thread belonging to the cluster
 * named by the address, and waits for it to finish
 */
public class EncapsulateLayer implements CallUp {
    /** thread upcalls to */
    private CallUp  up;

    /** time (millisecs) to wait for a system call */
    private long  waittime;


    /** pass call up in a new thread
     * @throws OutdatedNameException if the cluster refuses the call
      */
    public void  callup(CallData data) throws BadCallException {
	EncapsulateThread  worker;

	Debug.trace(this, "callup() started");

	// in this case, address must be a Cluster
	Cluster  cluster= (Cluster) data.address;

	synchronized(cluster) {
	    if (cluster.startCall() != true) {
		Debug.trace(this, "startcall returned false");
		throw new OutdatedNameException();
	    }

	    // invoke tmp thread, to run rest of call
	    worker= new EncapsulateThread(cluster, data, up);
	    worker.start();
	}

	try {
	    Debug.trace(this, "join with "+Debug.getThreadID(worker));
	    worker.join();
	    Debug.trace(this, "joined with calling thread");
	} catch (InterruptedException e) {
	    throw new BadCallException("Interrupted");
	}

	if (worker.badcall != null) {
	    // propagate BadCallException raised in the worker
	    throw worker.badcall;
	}
    }


    /** initialisation method */
    public void  init() {
	up= null;
	waittime= 0;
    }


    /** initialisation method */
    public void  init(final CallUp above, final long wait) {
	up= above;
	waittime= wait;
    }
}
