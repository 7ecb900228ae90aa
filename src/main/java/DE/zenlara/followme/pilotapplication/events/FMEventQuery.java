/*
 * Bundles the parts of one event query (found events, delivery settings, providers, search
 * specification and description) with an ID taken from the clock at construction. setFromIS copies
 * each current reference into the matching FromIS field. Each undo method then puts that saved
 * reference back into its part.
 */
package DE.zenlara.followme.pilotapplication.events;

public class FMEventQuery implements FMEventQueryI, java.io.Serializable
{
	public FMEventManager 					EventManager					= new FMEventManager();
	public FMEventDiary					EventDiary						= new FMEventDiary();
	public FMProviderManager 				ProviderManager;
	public FMEventQuerySpecification 		EventQuerySpecification 		= new FMEventQuerySpecification();
	public FMEventQueryDescription 		EventQueryDescription;
	/**
	 * Holds the construction time in milliseconds as decimal text; for example, a clock reading of
	 * 1000 gives "1000".
	 */
	public String 							EventQueryID					= new Long(System.currentTimeMillis()).toString();
	
	public FMEventManager 					EventManagerFromIS;
	public FMEventDiary					EventDiaryFromIS;
	public FMProviderManager 				ProviderManagerFromIS;
	public FMEventQuerySpecification 		EventQuerySpecificationFromIS;
	public FMEventQueryDescription 		EventQueryDescriptionFromIS;
	
	public FMEventQuery()
	{
		super();
	}
	
	/**
	 * Saves references, not copies, so edits made through the saved objects after this call
	 * survive an undo; only a replaced object is reverted. Before the first call every FromIS
	 * field is null, so an undo at that point sets its part to null.
	 */
	public void setFromIS()
	{
		EventManagerFromIS				= EventManager;
		EventDiaryFromIS				= EventDiary;
		ProviderManagerFromIS 			= ProviderManager;
		EventQuerySpecificationFromIS	= EventQuerySpecification;
		EventQueryDescriptionFromIS		= EventQueryDescription;
	}
	
	/**
	 * A null manager, such as one left by undoEventManager with no snapshot, is replaced by an
	 * empty one. getEventQueryDescription does the same, while the other getters may return null.
	 */
	public FMEventManagerI getEventManager()
	{
		if(EventManager == null)
		{
			EventManager = new FMEventManager();
		}
		return EventManager;
	}
	public void undoEventManager()
	{
		EventManager = EventManagerFromIS;
	}
	
	public FMEventDiaryI getEventDiary()
	{
		return EventDiary;
	}
	public void undoEventDiary()
	{
		EventDiary = EventDiaryFromIS;
	}
	
	public FMProviderManagerI getProviderManager()
	{
		return ProviderManager;
	}
	public void undoProviderManager()
	{
		ProviderManager = ProviderManagerFromIS;
	}
	
	public FMEventQuerySpecificationI getEventSpecification()
	{
		return EventQuerySpecification;
	}
	public void undoEventQuerySpecification()
	{
		EventQuerySpecification = EventQuerySpecificationFromIS;
	}
	
	public FMEventQueryDescriptionI getEventQueryDescription()
	{
		if(EventQueryDescription == null)
		{
			EventQueryDescription = new FMEventQueryDescription();
			// the query list shows the ID, through which a query is triggered
			EventQueryDescription.setEventQueryID(EventQueryID);
		}
		return EventQueryDescription;
	}
	public void undoEventQueryDescription()
	{
		EventQueryDescription = EventQueryDescriptionFromIS;
	}
	
	public String getEventQueryID()
	{
		return EventQueryID;
	}
}
