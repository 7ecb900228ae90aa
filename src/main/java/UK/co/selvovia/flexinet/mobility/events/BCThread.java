package UK.co.selvovia.flexinet.mobility.events;

import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.naming.Tagged;

import java.lang.reflect.Method;

/** used by SimpleBroadcastService to handle one request */
class BCThread  extends  Thread {

    /** link in pending list */
    BCThread  next;

    /** service that started this broadcast */
    SimpleBroadcastService  parent;


    /** call ID */
    private int  id;

    /** destinations */
    private Tagged[]  dest;

    /** function to call */
    private Method  function;

    /** arguments */
    private Object[]  args;

    /** where to send results */
    private ErrorListener  listener;


    /** initialise */
    public BCThread(SimpleBroadcastService par, int  id,
		    Tagged[] dest, Method function, Object[] args,
		    ErrorListener listener) {
	// record input data
	this.parent= par;
	this.id= id;
	this.dest= dest;
	this.function= function;
	this.args= args;
	this.listener= listener;
    }


    /** do broadcast */
    public void  run() {
	for (int i=0; i < dest.length; i++) {
	    // invoke method on that instance
	    try {
		function.invoke(dest[i].iface, args);
	    } catch (Exception e) {
		if (listener != null) {
		    try {
			// report all errors to listener
			listener.invokeFailed(id, dest[i]);
		    } catch (FlexiNetRuntimeException r) {
			// bad listener, just bin references
			listener= null;
		    }
		}
	    }
	}

	try {
	    if (listener != null) {
		// report end of broadcast
		listener.invokeComplete(id);
	    }
	} finally {
	    // mark end of broadcast
	    parent.markComplete(this);
	}
    }
}
