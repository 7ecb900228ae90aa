/*
 * Contract for managing event providers: enumerate them, fetch one by its ID, and remove one or
 * all of them.
 */
package DE.zenlara.followme.pilotapplication.events;

import java.util.Enumeration;

/******************************************************************************************************************
 * FMProviderManagerI																						<br>
 ******************************************************************************************************************
 * Die Schnittstelle FMProviderManagerI stellt Methoden zur Verwaltung der Event-Provider bereit 		<br>
 ******************************************************************************************************************/



public interface FMProviderManagerI{

	public Enumeration getProviderList();
	/**
	 * Returns the provider through FMProviderI, which exposes its ID and last-visit date and lets
	 * the caller update that date.
	 */
	public FMProviderI getProvider(String providerID);
	public void removeProvider(String providerID);
	public void removeAllProviders();

}
