package UK.co.selvovia.flexinet.mobility.naming;

import java.util.Hashtable;

/** class used to keep one shared instance of each MobileClusterName,
 *  so that names can be followed to the newer names they resolved to
 */

class MobileNameStore  extends Hashtable {

    /** lookup the equivalent name, if the name is already used
     * the one already present is returned, not the one passed
      */
    public synchronized MobileClusterName  uniquify(MobileClusterName add) {
	MobileClusterName  alt= (MobileClusterName) this.get(add);

	if (alt == null) {
	    this.put(add, add);
	    return add;
	} else {
	    return alt;
	}
    }
}
