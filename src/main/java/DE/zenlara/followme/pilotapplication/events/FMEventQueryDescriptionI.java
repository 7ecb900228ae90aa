/*
 * Declares the name, description, ID and type accessors plus the XML rendering of the object that
 * FMEventQuery.getEventQueryDescription returns.
 */
package DE.zenlara.followme.pilotapplication.events;

public interface FMEventQueryDescriptionI 
{
	public String getName();
	public String getDescription();
	public String getEventQueryID();
	public String getQueryType();
	public void setName(String name);
	public void setDescription(String description);
	public void setEventQueryID(String eventQueryID);
	public void setQueryType(String queryType);
	public String getEventQueryDescriptionXML();
}
