package UK.co.selvovia.flexinet.mobility.naming;

import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.naming.Address;

/** interface to a name service managing mobile cluster names */
public interface MobileNamer {

    /** given a named service return a name that the current
     * nameserver knows that service by that now works
     * it should check this before returning, as the returned
     * name should work. same service, new name
     * @return if nothing works, throw exception
     * @throws NotFoundException if no address works
      */
    public MobileClusterName  resolve(Address name)
	throws NotFoundException;

    /** tell namer the name has moved */
    public boolean  remapName(Address name, MobileClusterName moved);

    /** tell namer to drop the name */
    public void  dropName(Address name);
}
