/*
 * Holds one event's details as strings and renders them as a run of sibling XML elements with no
 * enclosing root, which FMEventManager wraps in an AnEvent element. Every field starts as the
 * empty string, and each setter stores its argument unchanged. A null passed to a setter therefore
 * stays null until getEventXML reads it.
 */
package DE.zenlara.followme.pilotapplication.events;

public class FMEvent implements FMEventI, java.io.Serializable
{
	/**
	 * EventID has a setter and a getter, but getEventXML does not write it.
	 */
	public String EventID		= "";
	public String StartDate 	= "";
	public String EndDate		= "";
	public String StartTime 	= "";
	public String EndTime		= "";
	public String Title		= "";
	public String Location		= "";
	public String Street		= "";
	public String ZipCity		= "";
	public String Price		= "";
	public String Audience		= "";
	
	public void setEventID(String eventID)
	{
		EventID = eventID;
	}
	
	public void setStartDate(String startDate)
	{
		StartDate = startDate;
	}
	
	public void setEndDate(String endDate)
	{
		EndDate =endDate;
	}
	
	public void setStartTime(String startTime)
	{
		StartTime = startTime;
	}
	
	public void setEndTime(String endTime)
	{
		EndTime = endTime;
	}
	
	public void setTitle(String title)
	{
		Title = title;
	}
	
	public void setLocation(String location)
	{
		Location = location;
	}
	
	public void setStreet(String street)
	{
		Street = street;
	}
	
	public void setZipCity(String zipCity)
	{
		ZipCity = zipCity;
	}
	
	public void setPrice(String price)
	{
		Price = price;
	}
	
	public void setAudience(String audience)
	{
		Audience = audience;
	}
	
	public String getEventID()
	{
		return EventID;
	}
	
	public String getEventXML()
	{
		// Fields are written in a fixed order, and each escaped value is followed by a newline
		// inside its element. For example, Title "A&B" gives "<Title>A&amp;B\n</Title>\n".
		String xml = "";
		xml = xml + "<StartDate>" + escapeXml(StartDate) +"\n</StartDate>\n";
		xml = xml + "<EndDate>" + escapeXml(EndDate) +"\n</EndDate>\n";
		xml = xml + "<StartTime>" + escapeXml(StartTime) +"\n</StartTime>\n";
		xml = xml + "<EndTime>" + escapeXml(EndTime) +"\n</EndTime>\n";
		xml = xml + "<Title>" + escapeXml(Title) +"\n</Title>\n";
		// The Location field is written under the element name Lname.
		xml = xml + "<Lname>" + escapeXml(Location) +"\n</Lname>\n";
		xml = xml + "<Street>" + escapeXml(Street) +"\n</Street>\n";
		xml = xml + "<ZipCity>" + escapeXml(ZipCity) +"\n</ZipCity>\n";
		xml = xml + "<Price>" + escapeXml(Price) +"\n</Price>\n";
		xml = xml + "<Audience>" + escapeXml(Audience) +"\n</Audience>\n";
		return xml;
	}
	
	/**
	 * Replaces the five XML special characters, e.g. "A&B" becomes "A&amp;B". Null comes back as
	 * null, which string concatenation then writes as the text "null".
	 */
	private static String escapeXml(String value)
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
