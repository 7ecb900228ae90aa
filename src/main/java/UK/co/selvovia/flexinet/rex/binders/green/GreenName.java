package UK.co.selvovia.flexinet.rex.binders.green;

import UK.co.selvovia.flexinet.basecomms.layers.trivname.TrivName;
import UK.co.selvovia.flexinet.core.naming.Address;

/**
 * Class that provides an external Name class corresponding to the internal 
 * name needed for the Rex/Namelayer combination to function.
 */

public class GreenName extends TrivName
{

	/**
	 * convert a trivial name into a green name
	 * @param base the UDP base name
	 * @param name the name assigned by the Rexlayer.
	 */

    public GreenName(Address base, int name) {
        super(base,name);
    }

    public GreenName(){
		super();
	}

    public boolean equals(Object obj) {
        if(obj instanceof GreenName)
            return super.equals(obj);
        else return false;
    }

}
