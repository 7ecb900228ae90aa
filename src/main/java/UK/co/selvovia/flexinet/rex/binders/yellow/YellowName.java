package UK.co.selvovia.flexinet.rex.binders.yellow;

import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivName;
import UK.co.selvovia.flexinet.core.naming.Address;

/**
 * An instance of this subclass of TrivName holds a Name which is valid
 * within the range of the Yellow binder.
 */

public class YellowName extends TrivName
    {
    public YellowName(Address d,int i)
	{
	super(d,i);
	}
	
    public YellowName()
	{
	super();
	}
	
    /**
     * A TrivName that is not a YellowName never compares equal, even with the same address and
     * part.
     */
    public boolean equals(Object i)
	{
	if (!(i instanceof YellowName))
	    return false;
	    
	return super.equals(i);
	}

    }
