package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 * This interface provides access to multiple named datastores.
 *@see UK.co.selvovia.ispace.StoreImpl
 */
public interface StoreManager extends StoreFactory
{

    /* 
     * Creates a new Store with the given name. A new underlying
     * datastore is created, which only this store uses.
     * @param name A String containing the name of the new store.
     * @return A reference to the new store.
     */
    public Store newStore(String name)
       throws ISException;

    /**
     * Creates a store object of the given class.
     * @throws ISException if it doesn't work
     */
    public Tagged newStore(String name, Class cls) 
              throws java.lang.InstantiationException, ISException;


    /**
     * Creates a store object of the given class.
     * @param name of the store
     * @param cls of object to create
     * @param ctorParams to set up initial state of object
     * @throws ISException if it doesn't work
     */
    public Tagged newStore(String name, Class cls, Object[] ctorParams) 
              throws java.lang.InstantiationException, ISException;

    /**
     * Removes a store. This cleans up any memory
     * used by a store as well as removing it
     * from disk.
     *@param name A string holding the name of the store to delete. Must exist or an IllegalArgument exception is thrown.
     *@throws IllegalArgumentException if a store by that name does not exist
     *@throws ISException generally
     */
    public void remove(String name)
       throws IllegalArgumentException, ISException;
  
    /**
     * Gets a list of Store names. The string[] contains an element for each Store, and the array is in no particular order. 
     */
    public String[] listNames()
      throws ISException;

    /**
     * Gets a list of Store objects. The Store[] contains an element for each Store, and the array is in no particular order. 
     */
    public Store[] listStores()
      throws ISException;

    /**
     * Look up a store by name.
     * @param name A String holding the name of a known Store.
     *@return the store of that name, else throws IllegalArgumentException
     *@throws IllegalArgumentException if a store by that name does not exist
     *@throws ISException generally
     */
    public Store lookup(String name)
       throws IllegalArgumentException, ISException;

}
