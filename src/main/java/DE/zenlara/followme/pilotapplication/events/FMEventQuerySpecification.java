/*
 * Combines a category, a location and a time into a query's search criteria, each starting as a
 * fresh default object, and renders them as XML. This method writes the category and location
 * elements from their getters. The time part contributes its own fragment through getEventTimeXML.
 */
package DE.zenlara.followme.pilotapplication.events;

public class FMEventQuerySpecification implements FMEventQuerySpecificationI, java.io.Serializable
{
	public FMEventCategory 		EventCategory = new FMEventCategory();
	public FMEventLocation			EventLocation = new FMEventLocation();
	public FMEventTime				EventTime	  = new FMEventTime();
	
	public FMEventCategory getEventCategory()
	{
		return EventCategory;
	}
	public FMEventLocation getEventLocation()
	{
		return EventLocation;
	}
	public FMEventTime getEventTime()
	{
		return EventTime;
	}
	
	public void setEventCategory(FMEventCategory eventCategory)
	{
		EventCategory = eventCategory;
	}
	public void setEventLocation(FMEventLocation eventLocation)
	{
		EventLocation = eventLocation;
	}
	public void setEventTime(FMEventTime eventTime)
	{
		EventTime = eventTime;
	}
	
	/**
	 * Location ints become decimal text; for example, radius 10 gives "<Radius>10</Radius>". If
	 * any setter was given null, this method throws NullPointerException when it reaches that
	 * part.
	 */
	public String getEventQuerySpecificationXML()
	{
		String xml = "";
		xml = xml + "<Category>\n";
		xml = xml + "<Identifier>" + EventCategory.getIdentifier() +"</Identifier>\n";
		xml = xml + "<Level1>" + EventCategory.getLevel1() +"</Level1>\n";
		xml = xml + "<Level2>" + EventCategory.getLevel2() +"</Level2>\n";
		xml = xml + "<Level3>" + EventCategory.getLevel3() +"</Level3>\n";
		xml = xml + "</Category>\n";
		xml = xml + "<EventLocation>\n";
		xml = xml + "<X_Location>" + new Integer(EventLocation.getX()).toString() +"</X_Location>\n";
		xml = xml + "<Y_Location>" + new Integer(EventLocation.getY()).toString() +"</Y_Location>\n";
		xml = xml + "<Radius>" + new Integer(EventLocation.getRad()).toString() +"</Radius>\n";
		xml = xml + "<PLZ>" + EventLocation.getPLZ() +"</PLZ>\n";
		xml = xml + "</EventLocation>\n";
		xml = xml + EventTime.getEventTimeXML();
		return xml;
	}
}
