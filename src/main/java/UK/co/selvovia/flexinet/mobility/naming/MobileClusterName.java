package UK.co.selvovia.flexinet.mobility.naming;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.Name;

/** class to represent mobility abstraction of name binding
 *    This represents a namer, name pair
 */
public class MobileClusterName  implements Name {

    /** Name service which reponds to given name */
    public MobileNamer  namer;

    /** name the namer knows our service by */
    public Address  name;

    /** name resolved to this name */
    public transient MobileClusterName  next;

    public MobileClusterName() {
    }
    public String toString()
	{
	return new StringBuffer().
	    append("McN(name=").
	    append(name.toString()).
	    append(")").toString();
	}
    /** quick constructor... */
    public MobileClusterName(MobileNamer namer, Address name) {
	this.namer= namer;
	this.name= name;
    }


    /** needed to use this class in Hashtables */
    public int  hashCode() {
        if(name==null)
            Debug.trace(this, "error name=null");
        if(namer==null)
            Debug.trace(this, "error namer=null");
	return name.hashCode() ^ namer.hashCode();
    }


    /** required by Hashtables */
    public boolean  equals(Object old) {
	if (old instanceof MobileClusterName) {
	    MobileClusterName b= (MobileClusterName) old;

	    if (name.equals(b.name) && namer.equals(b.namer)) {
		return true;
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }

    /** typed version of equals */
    public boolean  equals(MobileClusterName b) {
	if (name.equals(b.name) && namer.equals(b.namer)) {
	    return true;
	} else {
	    return false;
	}
    }
}
