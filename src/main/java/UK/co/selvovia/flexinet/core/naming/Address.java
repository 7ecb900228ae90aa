package UK.co.selvovia.flexinet.core.naming;

/**
 * An interface implemented by network address classes such as Internet addrresses.
 */

public interface Address extends Name
{    
    /** 
     * Create an object to identify sessions with this endpoint.
     *
     * @return an object identifying sessions on this stream
     */
    
    public abstract Object getSessionEndpointIdentifier();
}
