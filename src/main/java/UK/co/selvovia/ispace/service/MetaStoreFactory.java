/*
 * Per-store record that StoreFactoryImpl saves as the copy "<store>.msf" and reads back, so a
 * reloaded store rejoins its former cluster name and bootstrap; toString renders it for debugging.
 */
package UK.co.selvovia.ispace.service;

import UK.co.selvovia.flexinet.core.naming.Name;

public class MetaStoreFactory {
	
	/**
	 * Null marks a store never wrapped before, which makes initStore wrap it at a fresh cluster
	 * name.
	 */
	public Name storeClusterName = null;
	public int storeIfaceId;
	
	public String bootstrap = null;
	public boolean ownCapsuleComms = false;
	
	public MetaStoreFactory() {}
	
	// debug
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("bootstrap: ").append(bootstrap).append("storeClusterName: ").append(storeClusterName);
		buf.append(", storeIfaceId: ").append(storeIfaceId);
		buf.append(", ownCapsuleComms: ").append(ownCapsuleComms);
		
		return buf.toString();
	}
}
