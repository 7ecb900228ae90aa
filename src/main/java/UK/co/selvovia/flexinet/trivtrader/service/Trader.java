package UK.co.selvovia.flexinet.trivtrader.service;

import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 * The remote interface for the TrivTrader.
 * The available functions are put, get and delete.<p>
 */
public interface Trader
{
    /**
     * Binds the name to the tagged reference, replacing any previous entry.<p>
     * @param name the service name (user defined, no structure)
     * @param ref the tagged reference
     */
    public void put (String name, Tagged ref);

    /**
     * Returns the tagged reference bound to the name, or null if none.
     * @param name the service name (user defined, no structure)
     */
    public Tagged get(String name);

    /**
     * Removes the binding for the given service name.
     */
    public void delete(String service);
}
