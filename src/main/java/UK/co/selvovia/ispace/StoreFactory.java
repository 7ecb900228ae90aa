package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 * Creates, removes, lists and looks up named Stores. lookup and remove report an unknown name with
 * IllegalArgumentException. Other storage or naming failures surface as ISException. The
 * Class-based variants return a Tagged rather than a Store, so callers must cast to the interface
 * they expect.
 */
public interface StoreFactory {

	/**
	 * Create a new, empty Store.
	 * @param name the name of the store.
	 * @exception UK.co.selvovia.ispace.ISException
	 *   if the store fails to initialise.
	 */
	public Store newStore(String name) throws ISException;
	
	/**
	 * Create a new, empty Store given the class of
	 * the store that will be created.
	 * @exception InstantiationException
	 *   If the Class cannot be instantiated.
	 */
	public Tagged newStore(String name, Class cls) throws InstantiationException, ISException;
	
	/**
	 * Create a new, empty Store given the class of
	 * the store that will be created.
	 * @param cls the class of the store to create.
	 * @param args the arguments to pass to the constructor.
	 * @exception InstantiationException
	 *   If the Class cannot be instantiated.
	 */
	public Tagged newStore(String name, Class cls, Object[] args) throws InstantiationException, ISException;
	
	/**
	 * Remove an existing Store by name.
	 * @exception IllegalArgumentException
	 * 	 Thrown if the named store does not exist.
	 * @exception ISException
	 *   Thrown if some error occurs removing
	 *   the named store.
	 */
	public void remove(String name) throws IllegalArgumentException, ISException;
	
	/**
	 * List the names of the Stores in this StoreFactory.
	 */
	public String[] listNames() throws ISException;
	
	/**
	 * List the references to the Stores in this factory.
	 */
	 public Store[] listStores() throws ISException;
	 

	/**
	 * Look up the named Store and return a reference to it.
	 * @exception IllegalArgumentException
	 * 	 Thrown if the named store does not exist.
	 */
	public Store lookup(String name) throws IllegalArgumentException, ISException;
}
