package UK.co.selvovia.flexinet.mobility.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.NotFoundException;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.UnknownNameException;
import UK.co.selvovia.flexinet.mobility.naming.MobileName;

/** LocateLayer tries to find a name
 * returns exception on no such name, otherwise keeps retrying
 * with newer names until a call works
 */

public class LocateLayer implements CallDown {

    CallDown down;

    public void init(CallDown x) {
        this.down= x;
    }

    /** 
     * Makes one call, in whatever thread the caller provides.
     *
     * @exception BadCallException  the call went wrong for some reason.
     */
    public void calldown(CallData data) throws BadCallException {
        CallDown myDown= this.down;
        MobileName mobileName;
        
        Debug.trace(this,
                    "-------- start call");
        if(! (data.address instanceof MobileName))
            {
                myDown.calldown(data);
                return; // Nothing to do.
            }
        mobileName= (MobileName)data.address;
        for(int count= 0;;count++)
            {
                Address rawName;
                try
                    {
                        rawName= mobileName.getName(count);
                    }
                catch(NotFoundException ee)
                    { throw new UnknownNameException(); }
                data.address= rawName;
                try
                    {
                        myDown.calldown(data);
                        return;
                    }
                catch(UnknownNameException ee)
                    {
                        Debug.trace(this,
                                "------ caught UnknownName, retry");
                        continue;
                    }
            }
    }
}
