package UK.co.selvovia.flexinet.mobility.events;

import UK.co.selvovia.flexinet.core.naming.Tagged;

import java.lang.reflect.Method;

/** invoke one method on all instances on a list
 * broadcast given function on given parameters to all members of group
 *  Implemented using threads
 */
public class SimpleBroadcastService  implements BroadcastService {

    /** head of queue of broadcasts in progress */
    transient BCThread  list;

    /** unique ID for each call */
    transient int  nextid;


    /** Implementation of broadcast service */
    public synchronized int  invoke(Tagged[] dest, Method function, Object[] args,
				    ErrorListener listener) {
	BCThread  t;

	// get next broadcast id for this group
	int  id= nextid++;

	// prepare broadcast thread
	t= new BCThread(this, id, dest, function, args, listener);

	// store it in list
	t.next= list;
	list= t;

	// start the broadcast
	t.start();

	// done
	return id;
    }


    /** invoked when broadcast complete */
    synchronized void  markComplete(BCThread old) {
	BCThread  scan;

	if (list == old) {
	    // head of list
	    list= list.next;
	    return;
	}

	scan= list;
	while (scan.next != null) {
	    if (scan.next == old) {
		scan.next= scan.next.next;
		return;
	    } else {
		scan= scan.next;
	    }
	}
    }
}
