package UK.co.selvovia.ispace;

/**
 * The persistent store.  This is the persistent data in a
 * hierarchical data store.
 *
 * At the top of a store is always a Directory. This 
 * can contain other Directories and atomic values.
 * There can be multiple stores, and they have names
 * within their StoreManager.
 */
public interface Store 
{
    /**
     * Gets the name of this Store.
     */
    String getName();

    /**
     * Gets the StoreFactory this Store belongs to.
     */
    StoreFactory getStoreFactory();

    /**
     * Gets the root Directory object of this Store.
     */
    Directory getRootDirectory() throws ISException;
}
