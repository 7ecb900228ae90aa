/*
 * Cache entry for one store held by StoreFactoryImpl: the StoreManager used to destroy it, the
 * Store handed to callers, and its name.
 */
package UK.co.selvovia.ispace.service;

import UK.co.selvovia.ispace.Store;
import UK.co.selvovia.ispace.storable.StoreManager;

public class StoreFactoryEntry {
	
	public String name;
	public StoreManager store;
	public Store storeref;
	
	public StoreFactoryEntry(StoreManager store, Store storeref, String name) {
		this.store = store;
		this.storeref = storeref;
		this.name = name;
	}
}
