package UK.co.selvovia.flexinet.cluster.naming;

import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.naming.Address;

/** This interface provides a mechanism via which a
 *  mobile component may be delegated to provide binding
 *  between component locations and names at that place.
 *
 */
public interface MobileNamer {
    /** Try to acquire up to date name from namer service (if a namer
     *  exists for named object)
     */
    public MobileClusterName resolve(Address a) throws NotFoundException;

    /** Try to remap the name.
     */
    public boolean remapName(Address a,MobileClusterName mcn);

    /** Try to drop the name
     */
    public void dropName(Address a);
}
