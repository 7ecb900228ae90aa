package UK.co.selvovia.ispace.storable;

import UK.co.selvovia.flexinet.cluster.CapsuleManager;
import UK.co.selvovia.ispace.ISException;
import UK.co.selvovia.ispace.Store;
import UK.co.selvovia.ispace.StoreFactory;
import UK.co.selvovia.ispace.service.MetaStoreFactory;

/**
 * CapsuleManager interface of a Store capsule.<br>
 * Provides for initialisation and destruction of the Store.<br>
 * The <tt>Store</tt> operations interface for the Store is also retrievable.
 *
 * @see UK.co.selvovia.ispace.Store
 */
public interface StoreManager extends CapsuleManager
{
    /**
     * Initialise the Store.
     *
     * @param meta Factory describing the Store's naming.
     * @param contents The factory of the initialised <tt>Store</tt>.
     *
     * @return The factory passed as <tt>meta</tt>, updated with the Store's naming.
     * @exception ISException if initialisation failed.
     */
    public MetaStoreFactory init(MetaStoreFactory meta,StoreFactory contents) throws ISException;
    /**
     * Return the operations Iface of the <tt>Store</tt>.
     */
    public Store getStore();
    /**
     * Shut down the store and all its content. 
     * <p>
     * Destroy and make unavailable all the contained directories and
     * Storables.
     *
     * @exception ISException if the Store or any content could not be destroyed.
     */
    public void destroy() throws ISException;
}
