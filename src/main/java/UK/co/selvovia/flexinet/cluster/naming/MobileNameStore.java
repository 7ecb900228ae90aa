package UK.co.selvovia.flexinet.cluster.naming;

import java.util.Hashtable;

/**
 * Mobile cluster name forwarding chain storage cell
 *
 */
class MobileNameStore extends Hashtable {
    /**
     * Returns the stored instance equal to m. If there is none, m itself is stored and returned,
     * so equal names resolve to one shared object.
     */
    public synchronized MobileClusterName uniquify(MobileClusterName m) {
	MobileClusterName e = (MobileClusterName)get(m);
	if (e == null) {
	    // uniquify by putting into cache
	    put(m,m);
	    return m;
	} else
	    return e;
    }
}
