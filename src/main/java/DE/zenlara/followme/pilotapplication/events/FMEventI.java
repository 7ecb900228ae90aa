/*
 * Declares the per-event setters, the ID getter and the XML rendering that FMEventManager relies
 * on when it builds its list fragment; FMEvent implements it.
 */
package DE.zenlara.followme.pilotapplication.events;

public interface FMEventI 
{
	public void setStartDate(String startDate);
	public void setEndDate(String endDate);
	public void setStartTime(String startTime);
	public void setEndTime(String endTime);
	public void setTitle(String title);
	public void setLocation(String location);
	public void setStreet(String street);
	public void setZipCity(String zipCity);
	public void setPrice(String price);
	public void setAudience(String audience);
	public String getEventID();
	public String getEventXML();
}
