package UK.co.selvovia.flexinet.mobility.events;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Tagged;

import java.lang.reflect.Method;

/** broadcast class defines a group of components to which
  * methods can be broadcast. This is not really a distribution issue,
  * but it is handy to have one class do broadcasting, rather than
  * have this functionality scattered around all the components (or
  * worse, one component have to "know" a lot about the others). So
  * here is a standard component which deals with broadcasting
  * to a list of Tagged members.
  */
public class BroadcastGroup {
    private void listMembers() {
	for (int i=0;i<no;i++) {
	    System.out.println(" member["+i+"] = "+mem1[i]);
	    if (mem2 != null) {
		if (mem1[i] != mem2[i]) {
		    System.out.println(" mem2 does not match");
		}
	    }
	}
    }

    /** class to invoke function on broadcast group */
    public BroadcastService  bcast;

    /** optional error listener */
    public ErrorListener  errListener;


    /** case with no error listener */
    public BroadcastGroup() {
	this(new SimpleBroadcastService(), null);
    }

    /** default broadcasting with a listener */
    public BroadcastGroup(ErrorListener never) {
	this(new SimpleBroadcastService(), never);
    }

    /** broadcasting without listener */
    public BroadcastGroup(BroadcastService bcast) {
	this(bcast, null);
    }

    /** given broadcast service and optional listener */
    public BroadcastGroup(BroadcastService bcast, ErrorListener never) {
	this.bcast= bcast;
	this.errListener= never;
    }

    /** set new broadcast service */
    public synchronized void  setBroadcastService(BroadcastService use) {
	bcast= use;
    }

    /** set new ErrorListener */
    public synchronized void  setListener(ErrorListener listen) {
	errListener= listen;
    }


    /** store instances to broadcast to */
    public Tagged[]  mem1= new Tagged[8];

    /** copy of the members handed to the broadcast service */
    public transient Tagged[]  mem2= null;

    /** number of members in mem1 */
    public int  no= 0;


    /** broadcast given function on given parameters to all members of group
     * @return  number allocated to this call, for errListener to identify
      */
    public synchronized int  invoke(Method function, Object[] args) {
	Debug.trace(this, "invoke "+function+"(...)");
	if (mem2 == null) {
	    // copy list of members for this broadcast
	    mem2= new Tagged[no];
	    System.arraycopy(mem1, 0, mem2, 0, no);
	}

	Debug.traceX(this, "members...");
	if (Debug.tracingX(this)) {
	    this.listMembers();
	}

	return bcast.invoke(mem2, function, args, errListener);
    }

    /** add a particular object to the current member list */
    public synchronized void  addMember(Object destination) {
	addMember(new Tagged(destination));
    }

    /** add a particular object to the current member list */
    public synchronized void  addMember(Object destination, Class type) {
	addMember(new Tagged(destination, type));
    }

    /** add a particular object to the current member list */
    public synchronized void  addMember(Tagged destination) {
	Debug.trace(this, "addMember("+destination+")");
	if (mem1.length <= no) {
	    Tagged[]  tmp= mem1;

	    mem1= new Tagged[no*2];
	    System.arraycopy(tmp, 0, mem1, 0, no);
	}
	mem1[no]= destination;
	no++;
	mem2= null;

	Debug.traceX(this, "members...");
	if (Debug.tracingX(this)) {
	    this.listMembers();
	}
    }


    public void  removeMember(Object destination) {
	removeMember(new Tagged(destination));
    }


    public void  removeMember(Object destination, Class type) {
	removeMember(new Tagged(destination, type));
    }


    /** remove member from broadcast group; members are matched by their object */
    public synchronized void  removeMember(Tagged destination) {
	for (int i=0; i < no; i++) {
	    if (mem1[i].iface == destination.iface) {
		// delete this one, and get out of here
		mem1[i]= mem1[no-1];
		no--;
		mem2= null;
		break;
	    }
	}
    }
}
