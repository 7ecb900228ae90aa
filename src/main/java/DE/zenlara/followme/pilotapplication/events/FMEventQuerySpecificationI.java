/*
 * Declares the getters, setters and XML rendering for the category, location and time criteria
 * that FMEventQuery.getEventSpecification returns.
 */
package DE.zenlara.followme.pilotapplication.events;

public interface FMEventQuerySpecificationI 
{
	public FMEventCategory getEventCategory();
	public FMEventLocation getEventLocation();
	public FMEventTime getEventTime();
	public void setEventCategory(FMEventCategory eventCategory);
	public void setEventLocation(FMEventLocation eventLocation);
	public void setEventTime(FMEventTime eventTime);
	public String getEventQuerySpecificationXML();
}
