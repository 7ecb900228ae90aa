package DE.zenlara.followme.pilotapplication.events;

import DE.zenlara.followme.pilotapplication.utilities.FMInformationSpace;

import java.io.IOException;
import java.util.Enumeration;

/*****************************************************************************************************************
 * FMQueryManagerI
 *****************************************************************************************************************
 * Die Klasse FMQueryManagerI stellt Methoden bereit, mit denen Anfragen gehandhabt werden.
 *****************************************************************************************************************/
public interface FMQueryManagerI{

	public void close();

	/**
	 * The implementation uses this space to load, save, delete and list queries, so it must be set
	 * before any of those calls.
	 */
	public void setInformationSpace(FMInformationSpace is);

	// Methode neu erzeugt ein neues Query-Objekt
	public FMEventQueryI newEventQuery();

	// Liefert die durch die uebergebene eingetragene ID, gesuchte Eventquery zurueck.
	public FMEventQueryI getEventQuery(String eventQueryID)
								throws FMObjectLockedException, FMObjectNotFoundException;

	// Gibt diese Query frei
	public void freeEventQuery(String eventQueryID)
								throws FMObjectNotLockedException, FMObjectNotFoundException;

	/**
	 * The caller must hold the lock, taken through newEventQuery or getEventQuery.
	 */
	public void saveEventQuery(String eventQueryID)
								throws FMObjectNotLockedException, FMObjectNotFoundException, IOException;

	/**
	 * Also requires the lock. Removes the query from memory and from storage.
	 */
	public void deleteEventQuery(String eventQueryID)
								throws FMObjectNotLockedException, FMObjectNotFoundException;

	public String getQueryListXML();

	/**
	 * Combines stored and loaded queries, one description per query.
	 */
	public Enumeration getQueryList();

}
