package UK.co.selvovia.flexinet.mobility.naming;

import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivName;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.Name;

/** class to represent mobility abstraction of name binding
 *    This represents an interface within some cluster
 */
public class MobileName  implements Name {

    private static MobileNameStore  map= new MobileNameStore();
    private transient boolean mapped= false;

    /** address of cluster */
    public MobileClusterName  address;

    /** interface ID */
    public int  ifaceid;

    public String toString()
	{
	return new StringBuffer().append("MN(").
	    append(address.toString()).
	    append(",").
	    append(ifaceid).
	    append(")").toString();
	}

    public String dump()
	{
            if(address==null)
                return new StringBuffer().append("Addr: NULL ifaceid: ").append(ifaceid).append(" mapped: ").append(mapped).toString();
            else
                return new StringBuffer().append("Addr: ").append(address.toString()).append(" ifaceid: ").append(ifaceid).append(" mapped: ").append(mapped).toString();
	}

    public MobileName() {
    }

    public boolean  equals(Object old) {
	if (old instanceof MobileName) {
	    MobileName  b= (MobileName) old;

	    if (b.ifaceid == ifaceid && address.equals(b.address)) {
		return true;
	    }
	}

	return false;
    }

    public int  hashCode() {
	return ifaceid ^ address.hashCode();
    }


    /** quick constructor... */
    public MobileName(MobileNamer namer, Address address, int id) {
	this.address= new MobileClusterName(namer, address);
	this.ifaceid= id;
    }

    /** Turn this mobile name into an Address that can be called.
     * @param last number of earlier attempts that failed; if positive,
     *  the namer is asked for a newer name
     * @return a TrivName for the latest known cluster name and this interface
     * @throws NotFoundException if the namer gives no newer name
      */
    public synchronized Address  getName(int last)  throws NotFoundException {
	Debug.trace(this, ".getName last= "+dump());
	if(!mapped)
            {
                mapped= true;
                this.address= map.uniquify(this.address);
            }
	while (address.next != null) {
	    Debug.trace(this, "slide to later name");
	    address= address.next;
	}

	if (last > 0) {
	    MobileClusterName  next;
            
	    // try again, and record on keeper list
	    Debug.trace(this, " lookup name in namerserver");
	    next= address.namer.resolve(address.name);
	    next= map.uniquify(next);
	    if(next==address)
                {
                    //  Object
                    //  already dead
                    //  or has no name
                    Debug.help("Failed to resolve MobileName (object dead?)");
                    throw new NotFoundException();
                }
            next.next= null;
	    address.next= next;
	    address= next;

	    Debug.trace(this, "newer name = "+address);
	}

	return new TrivName(address.name, ifaceid);
    }
}
