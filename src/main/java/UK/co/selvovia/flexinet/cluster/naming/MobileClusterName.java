/*
 * Pairs an Address with the MobileNamer that can resolve it, forming a key compared by value. The
 * next field links one cluster name to its newer forward location; it is transient, so forward
 * chains are not serialised.
 */
package UK.co.selvovia.flexinet.cluster.naming;

import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.Name;

public class MobileClusterName implements Name {
    public MobileNamer namer;

    public Address name;

    public transient MobileClusterName next;

    public String toString() {
	if (namer == null)
	    return "McN(namer=null,name="+name.toString()+")";
	else
	    return "McN(name="+name.toString()+")";
    }

    /**
     * hashCode and both equals methods read name and namer, so neither may be null when the object
     * is hashed or compared.
     */
    public int hashCode() { return name.hashCode() ^ namer.hashCode(); }

    public boolean equals(Object o) {
	if (o instanceof MobileClusterName) {
	    MobileClusterName n = (MobileClusterName)o;
	    return name.equals(n.name) && namer.equals(n.namer);
	} else
	    return false;
    }
  
    public boolean equals(MobileClusterName n) {
	return name.equals(n.name) && namer.equals(n.namer);
    }
    public MobileClusterName() {
    }

    public MobileClusterName(MobileNamer namer, Address name) {
	this.namer = namer;
	this.name = name;
    }
}
