package UK.co.selvovia.ispace.storable;

import UK.co.selvovia.flexinet.cluster.ClusterManager;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.ispace.ISException;

/**
 * Interface presented by the managers of Storables held in a Store.<br>
 * It provides for in-Store storing and restoring.<br>
 */
public interface StorableManager
    extends ClusterManager
{
    /**
     * @return the name of the Storable's management cluster.
     */
    public Name getClusterName();
    /**
     * @return the distinguished iface of the Storable.
     */
    public Tagged getDistinguishedIface();
    /**
     * Store Storable internal data in Store.
     *
     * @exception ISException if storing was unsuccessful.
     */
    public void store() throws ISException;
    /**
     * Restore Storable from a buffer.
     *
     * @param key The name of the Storable being restored.
     * @param store buffer to restore from.
     * @exception ISException if reading from the buffer was unsuccessful.
     */
    public void restore(String key,InputBuffer store) throws ISException;
    /**
     * Destroy this StorableManager.
     */
    public void destroy();
}
