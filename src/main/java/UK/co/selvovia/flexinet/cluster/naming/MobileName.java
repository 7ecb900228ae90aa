/*
 * Names one interface (ifaceid) of a mobile cluster and turns it into a deliverable address.
 * getName swaps its cluster name for the shared stored copy and follows that copy's forward chain
 * to the newest entry. On a retry it asks the namer for a fresh location and appends that location
 * to the chain. It then builds a TrivName from the result.
 */
package UK.co.selvovia.flexinet.cluster.naming;

import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivName;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.Name;

public class MobileName implements Name {

    /**
     * Shared by all instances, so equal cluster names resolve to one stored object whose next
     * links every MobileName sees.
     */
    private static MobileNameStore map = new MobileNameStore();
    /**
     * Transient, so a deserialised copy uniquifies its address again on its first getName call.
     */
    private transient boolean mapped = false;

    private static final boolean share = true;

    public MobileClusterName address;

    public int ifaceid;

    public String toString() {
	return "MN("+address.toString()+","+ifaceid+")";
    }

    public String dump() {
	if (address == null)
	    return "Addr: NULL"+" ifaceid: "+ifaceid+" mapped: "+mapped;
	else
	    return "Addr: "+address.toString()+" ifaceid: "+ifaceid+" mapped: "+mapped;
    }

    public boolean equals(Object o) {
	if (o instanceof MobileName) {
	    MobileName i = (MobileName)o;
	    if (i.ifaceid == ifaceid && address.equals(i.address))
		return true;
	}
	return false;
    }
    
    public int hashCode() { return ifaceid ^ address.hashCode(); }

    public synchronized Address getName(int tries) throws NotFoundException {
	if (!mapped) {
	    mapped = true;

	    // uniquify initial namer
	    address = map.uniquify(address);
	}

	// find last cluster name in forward chain
	while (address.next != null)
	    address = address.next;

	// A positive tries means the current address should be refreshed. The namer's answer is
	// uniquified; if it comes back as the same stored object, no newer location exists and the
	// lookup fails.
	if (tries > 0) {
	    // ask for a forward for this cluster name
	    MobileClusterName naddr = (MobileClusterName)address.namer.resolve(address.name);
	    
	    // uniquify this new answer
	    naddr = (MobileClusterName)map.uniquify(naddr);

	    if (naddr != address) {
		// a new object - so add to forward list...
		naddr.next = null;
		address.next = naddr;
		address = naddr;
	    } else {
		Debug.help("Failed to resolve MobileName (object dead?)");
		throw new NotFoundException();
	    }
	}

	return (Address)new TrivName(address.name,ifaceid);
    }

    public MobileName() {
    }

    public MobileName(MobileNamer namer,Address addr,int ifaceid) {
	this.address = new MobileClusterName(namer,addr);
	this.ifaceid = ifaceid;
    }
}
