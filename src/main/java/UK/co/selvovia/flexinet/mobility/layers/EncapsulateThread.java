package UK.co.selvovia.flexinet.mobility.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.mobility.Cluster;

/** this is what does the calling, in EncapsulateLayer */
class EncapsulateThread  extends  Thread {
    /** call data */
    private CallData  data;

    /** the cluster required */
    private Cluster  cluster;

    /** place to put exceptions */
    public BadCallException  badcall;

    /** callup method */
    private CallUp  up;


    EncapsulateThread(final Cluster cluster, final CallData data,
		      final CallUp up) {
	super(
	    cluster.comms.getThreadGroup(),
	    "Call"
	);

	this.cluster= cluster;
	this.data= data;

	if (up != null) {
	    this.up= up;
	} else {
	    this.up= cluster.comms;
	}
    }

    public void  run() {
	Debug.trace(this, "do call");
	try {
	    // default return
	    badcall= null;

	    up.callup(data);
	} catch (BadCallException e) {
	    // error, record it
	    badcall= e;
	} catch (ThreadDeath death) {
	    Debug.trace(this, "Caught thread death, convert");
	    // make a killed call emerge as a BadCallException
	    badcall= new BadCallException();
	    throw death;
	} finally {
	    cluster.endCall();
	}

	Debug.trace(this, "finishing");
    }
}
