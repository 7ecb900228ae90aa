/*
 * Declares the event query contract: a getter for each part, setFromIS to save the current parts,
 * and one undo per part to restore what was saved.
 */
package DE.zenlara.followme.pilotapplication.events;

public interface FMEventQueryI 
{	
	public void setFromIS();
	public FMEventManagerI getEventManager();
	public void undoEventManager();
	public FMEventDiaryI getEventDiary();
	public void undoEventDiary();
	public FMProviderManagerI getProviderManager();
	public void undoProviderManager();
	public FMEventQuerySpecificationI getEventSpecification();
	public void undoEventQuerySpecification();
	public FMEventQueryDescriptionI getEventQueryDescription();
	public void undoEventQueryDescription();
	public String getEventQueryID();
}
