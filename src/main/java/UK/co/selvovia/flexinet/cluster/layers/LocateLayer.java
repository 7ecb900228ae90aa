package UK.co.selvovia.flexinet.cluster.layers;

import UK.co.selvovia.flexinet.cluster.naming.MobileName;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.UnknownNameException;

/**
 * Net layer to locate the mobile name in a MobileName by trying them in turn
 *  until one resolves.
 *
 */
public class LocateLayer implements CallDown 
{
    CallDown down;
    
    /**
     *  Initializes this LocateLayer with a CallDown to pass all calls to.
     */
    public void init (CallDown down)
    {
	this.down=down;
    }

    /**
     * Perform the appropriate calldown in response to a method call.
     *  If the address of the {@link CallData} structure being called down
     *   is a MobileName this is passed down repeatedly replacing the
     *   MobileName in the address field of the CallData with each of its names
     *   in turn, until a calldown does not throw UnknownNameException.
     *
     * @param   data                    - CallData structure.
     * @throws  BadCallException        - If the calldown method fails to resolve
     *                                    or if it raises it.
     */
    public void calldown (CallData data)
        throws BadCallException
    {
	Address name;
	int index;
	
	if (data.address instanceof MobileName)
	{
	    MobileName mobilename=(MobileName) data.address;
	    // Names are tried from index 0 upward. The loop ends only on a successful calldown, on a
	    // BadCallException other than UnknownNameException, or when getName runs out of names.
	    for (index=0; true; index++) {
	    	try
	    	{
	    		name=mobilename.getName(index);
	    	} catch (NotFoundException nfe) {throw new UnknownNameException();}
	    	// The address is overwritten in place. Afterwards data.address holds the name that
	    	// resolved, or the last one tried.
	    	data.address=name;
	    	try
	    	{
	    		down.calldown (data);
	    		return;
	    	} catch (UnknownNameException une) {/* try the next name */} 
     	}
	} else {down.calldown(data);}
	
    }

}
