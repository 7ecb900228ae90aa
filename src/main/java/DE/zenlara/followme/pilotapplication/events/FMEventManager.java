/*
 * Keeps an ordered Vector of FMEventI items and renders them as consecutive AnEvent elements; an
 * empty list renders as "".
 */
package DE.zenlara.followme.pilotapplication.events;

import java.util.Enumeration;
import java.util.Vector;

public class FMEventManager implements FMEventManagerI, java.io.Serializable
{
	public Vector EventList;
	
	public FMEventManager()
	{
		super();
		EventList = new Vector();
	}
	
	public String getEventListXML()
	{
		String xml = "";
		Enumeration e = EventList.elements();
		FMEventI tmpEvent;
		while(e.hasMoreElements())
		{
			xml = xml + "<AnEvent>\n";
			tmpEvent = (FMEventI)e.nextElement();
			xml = xml + tmpEvent.getEventXML();
			xml = xml + "</AnEvent>\n";
		}
		return xml;
	}
	
	public Enumeration getEventList()
	{
		return EventList.elements();
	}
	
	public void removeEvent(String eventID)
	{
		
	}
	
	/**
	 * Replaces the whole list with the array's elements in order and drops earlier events. An
	 * empty array yields an empty list, and a null array throws. Enumerations handed out earlier
	 * keep walking the old Vector.
	 */
	public void merge(FMEventI [] arr)
	{
		Vector v = new Vector();
		for(int i=0; i<arr.length; i++)
		{
			v.addElement(arr[i]);
		}
		
		EventList = v;
	}
	
	public void removeAllEvents()
	{
		EventList = new Vector();
	}
}
