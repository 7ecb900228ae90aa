/*
 * Holds a query's name, description, ID and type as plain fields, all null until set; only Name
 * reaches the XML it renders.
 */
package DE.zenlara.followme.pilotapplication.events;

public class FMEventQueryDescription implements FMEventQueryDescriptionI, java.io.Serializable
{
	public String Name;
	public String Description;
	/**
	 * FMEventQuery.getEventQueryDescription fills this with its own query ID when it creates the
	 * description.
	 */
	public String EventQueryID;
	public String QueryType;
	
	public String getName()
	{
		return Name;
	}
	
	public String getDescription()
	{
		return Description;
	}
	
	public String getEventQueryID()
	{
		return EventQueryID;
	}
	
	public String getQueryType()
	{
		return QueryType;
	}
	
	public void setName(String name)
	{
		Name = name;
	}
	
	public void setDescription(String description)
	{
		Description = description;
	}
	
	public void setEventQueryID(String eventQueryID)
	{
		EventQueryID = eventQueryID;
	}
	
	public void setQueryType(String queryType)
	{
		QueryType = queryType;
	}
	
	/**
	 * Writes a single QueryName element with no newline; for example, name "A<B" gives
	 * "<QueryName>A&lt;B</QueryName>".
	 */
	public String getEventQueryDescriptionXML()
	{
		String xml = "";
		xml = xml + "<QueryName>";
		xml = xml + escapeXml(Name);
		xml = xml + "</QueryName>";
		return xml;
	}
	
	/**
	 * Same five-character escaping as the event classes, e.g. "<a>" becomes "&lt;a&gt;".
	 */
	static String escapeXml(String value)
	{
		if(value == null)
		{
			return null;
		}
		StringBuffer buf = new StringBuffer(value.length());
		for(int i=0; i<value.length(); i++)
		{
			char c = value.charAt(i);
			switch(c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&apos;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
