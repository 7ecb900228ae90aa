/*
 * Declares the event-list contract that FMEventQuery.getEventManager returns, implemented by
 * FMEventManager.
 */
package DE.zenlara.followme.pilotapplication.events;

import java.util.Enumeration;

public interface FMEventManagerI 
{
	public String getEventListXML();
	public Enumeration getEventList();
	public void removeEvent(String eventID);
	public void merge(FMEventI [] arr);
	public void removeAllEvents();
}
