/*
 * Names a remote object from an Address and an int that are passed to TrivName. Equality
 * additionally requires the other object to be a RoseName.
 */
package UK.co.selvovia.flexinet.ssl.rex.binders.rose;

import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivName;
import UK.co.selvovia.flexinet.core.naming.Address;

/**
 * Name of distributed object.
 * 
 * @see Address
 */

public class RoseName extends TrivName
{
public RoseName(Address s, int p)
    {
	super (s,p);
    }
public RoseName()
    {
	super();
    }
public boolean equals(Object obj)
    {
        if (obj instanceof RoseName)
            return super.equals(obj);
        return false;
    }
}
