package UK.co.selvovia.flexinet.cluster.layers;

import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallUp;

/**
 * Net layer to dispatch a call to the callup of the CallData address.
 *
 */
public class DispatchLayer implements CallUp 
{
    /**
     * Perform the appropriate callup in response to a method call.
     * 
     * @param   data                    - CallData structure.
     * @throws  BadCallException        - If the callup method fails to resolve
     *                                    or if it raises it.
     */
    public void callup (CallData data)
	throws BadCallException
    {
	((CallUp)data.address).callup( data );
    }
}
