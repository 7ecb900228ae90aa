/*
 * Serializable implementation of FMProviderManagerI that keeps providers in a public Hashtable
 * field, which stays null until something assigns it.
 */
package DE.zenlara.followme.pilotapplication.events;

import java.util.Enumeration;
import java.util.Hashtable;

public class FMProviderManager
	implements FMProviderManagerI, java.io.Serializable{

	public Hashtable Provider;

	public FMProviderManager(){
	}

	public Enumeration getProviderList(){
		return null;
	}

	public FMProviderI getProvider(String providerID){
		return null;
	}

	public void removeProvider(String providerID){
	}

	public void removeAllProviders(){
	}

}
