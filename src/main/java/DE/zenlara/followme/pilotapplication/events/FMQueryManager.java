/*
 * Keeps event queries in memory, records a lock state per query ID, and persists the queries in an
 * FMInformationSpace under the "Events" directory with the key "EQ" plus the ID. A query is locked
 * when it is created or fetched. Saving and deleting require the lock, and freeEventQuery marks
 * the query "Unlocked". getEventQuery loads from storage any ID missing from the lock table.
 * getQueryList merges the descriptions of stored and loaded queries, and getQueryListXML renders
 * that list.
 */
package DE.zenlara.followme.pilotapplication.events;

import DE.zenlara.followme.pilotapplication.utilities.FMInformationSpace;

import java.util.Enumeration;
import java.util.Hashtable;

/*****************************************************************************************************************
 * FMqueryManager
 *****************************************************************************************************************
 * Die Klasse FMqueryManager verwaltet die Anfragen und deren Sperren
 *****************************************************************************************************************/

public class FMQueryManager
	implements FMQueryManagerI{


	/**
	 * Maps each query ID to the query object created or loaded by this manager; entries leave only
	 * through deleteEventQuery.
	 */
	private Hashtable QueryList = new Hashtable();

	// Locked/unlocked query-list. "Nicht vorhandene" Abfragen sind frei.
	private Hashtable Locked = new Hashtable();

	/**
	 * Stays null until setInformationSpace is called, so any storage access before that fails.
	 */
	private FMInformationSpace QueryIS;

	/**
	 * Constructor<br>
	 *
	 */
	public FMQueryManager() {

	}

	public void close() {
	}

	// setzt den Zeiger auf den uebergebenen Informationsspace
	public void setInformationSpace(FMInformationSpace is) {
		QueryIS = is;
	}


	public FMEventQueryI newEventQuery() {

		FMEventQueryI query = new FMEventQuery();
		String eventQueryID = query.getEventQueryID();

		System.out.println("new query:" + eventQueryID);

		// Diese Query wird in die Liste der vorhandenen Abfragen aufgenommen.
		QueryList.put(eventQueryID, query);
		// A new query starts locked, so its creator can save it at once; a later getEventQuery on
		// the same ID throws FMObjectLockedException until the query is freed.
		Locked.put(eventQueryID, "Locked");

		return query;
	}


	public FMEventQueryI getEventQuery(String eventQueryID) throws FMObjectLockedException, FMObjectNotFoundException{

		FMEventQueryI eventQuery = null;

		String query = (String) Locked.get(eventQueryID);

		// wenn diese Query nicht vorh. ist
		if(query == null) {
			// A failed lookup, a failed cast or a failed setFromIS is reported as
			// FMObjectNotFoundException, and the cause is dropped.
			try {
				// Directory wiederherstellen
				QueryIS.getDirectory("Events");
    			FMEventQueryI eventQueryPersistence = (FMEventQueryI) QueryIS.get("EQ"+eventQueryID);
    			eventQueryPersistence.setFromIS();
    			eventQuery = eventQueryPersistence;
			} catch(Exception ex) {
				throw new FMObjectNotFoundException();
			}

			// null = nicht gefunden
			if(eventQuery == null){
				throw new FMObjectNotFoundException();
			}

			// setzen von der Queries
			QueryList.put(eventQueryID, eventQuery);

		}
		else {
			// An "Unlocked" entry passes this check and is locked again, and the caller gets the
			// object already held in QueryList instead of a fresh copy from storage.
			if(query.equals("Locked")) {
				throw new FMObjectLockedException();
			}
		}

	System.out.println("Locking " + eventQueryID);
	// Both paths end with the query locked, and the caller must later release it with
	// freeEventQuery.
	Locked.put(eventQueryID, "Locked");

	return (FMEventQueryI) QueryList.get(eventQueryID);
	}




	public void freeEventQuery(String eventQueryID)
		throws FMObjectNotLockedException, FMObjectNotFoundException{


		// A null here means this manager never created or fetched the ID, even if the query exists
		// in storage.
		String query = (String) Locked.get(eventQueryID);
		if(query == null){
			// Query war zuvor nicht vorhanden
			throw new FMObjectNotFoundException();
		}
		else {
			if(query.equals("Unlocked")) {
				throw new FMObjectNotLockedException();
			}
		}

		System.out.println("Unlocking " + eventQueryID);
		// The query stays in QueryList, so a later getEventQuery reuses the same object.
		Locked.put(eventQueryID, "Unlocked");
	}


	public void saveEventQuery(String eventQueryID)
		throws FMObjectNotLockedException, FMObjectNotFoundException{

		String query = (String) Locked.get(eventQueryID);
		if(query == null){
			// Query war zuvor nicht vorhanden
			throw new FMObjectNotFoundException();
		}
		else {
			if(query.equals("Unlocked")) {
				throw new FMObjectNotLockedException();
			}
		}
		QueryIS.getDirectory("Events");
		// The query is written only while it is locked, and the in-memory object is what gets
		// stored.
		QueryIS.put("EQ"+eventQueryID, QueryList.get(eventQueryID));
	}



	public void deleteEventQuery(String eventQueryID)
		throws FMObjectNotLockedException, FMObjectNotFoundException{

		System.out.println("Delete " + eventQueryID);

		String query = (String) Locked.get(eventQueryID);

		if(query == null){
			// Query war zuvor nicht vorhanden
			System.out.println("Query not loaded");
			// A stored query that has not been loaded is fetched first, which also locks it. If
			// that load fails, the exception is only printed, and the recheck below turns it into
			// FMObjectNotFoundException.
			try{
				getEventQuery(eventQueryID);
			}
			catch(Exception ex){
				System.out.println(ex);
			}
			query = (String) Locked.get(eventQueryID);
			if(query == null){
				throw new FMObjectNotFoundException();
			}
		}
		if(query.equals("Unlocked")) {
			System.out.println("Not Locked");
			throw new FMObjectNotLockedException();
		}

		System.out.println("Removing from locked-list");
		// The ID is removed from both tables and from storage, so a later getEventQuery on it
		// finds nothing.
		Locked.remove(eventQueryID);
		System.out.println("Removing from Query-List");
		QueryList.remove(eventQueryID);

		System.out.println("Removing from ISpace");
		QueryIS.getDirectory("Events");
		QueryIS.remove("EQ"+eventQueryID);
	}

	public String getQueryListXML(){

		String xml = "";
		xml += "<FMeventQueryList>\n";

		FMEventQueryDescriptionI description;

		// Every field is passed through escapeXml, so quotes and angle brackets in names or
		// descriptions cannot break the attributes or elements.
		for(Enumeration e = getQueryList(); e.hasMoreElements(); ){
			description = (FMEventQueryDescriptionI) e.nextElement();

			xml += " <FMeventQuery";
			xml += " QueryID=\"" + FMEventQueryDescription.escapeXml(description.getEventQueryID());
			xml += "\" QueryType=\"" + FMEventQueryDescription.escapeXml(description.getQueryType());
			xml += "\">\n";

			xml += "  <ObjectName>" + FMEventQueryDescription.escapeXml(description.getName()) + "</ObjectName>\n";

			xml += "  <ObjectDescription>" 	+ FMEventQueryDescription.escapeXml(description.getDescription()) + "</ObjectDescription>\n";
			xml += " </FMeventQuery>\n";
		}
		xml += "</FMeventQueryList>";


		return xml;
	}





	public Enumeration getQueryList() {

		Hashtable queryDescriptionList = new Hashtable();

		FMEventQuery query;

		// Liste der im InformationSpace befindlichen Queries
		QueryIS.getDirectory("Events");
		// Stored keys carry the "EQ" prefix, and substring(2) strips it to recover the ID that
		// QueryList uses.
		String[] list = QueryIS.files("EQ");
		FMEventQueryI persistentEventQuery;

		int i;
		for (i=0; i < list.length; i++) {
			String queryID = list[i].substring(2);
			query = (FMEventQuery) QueryList.get(queryID);

			// pruefen ob Query schon geladen ist
			if(query == null){
				try{
					QueryIS.getDirectory("Events");

					persistentEventQuery = (FMEventQueryI) QueryIS.get(list[i]);

					// Stored queries are keyed by their index in the file list, and any that are
					// already loaded are skipped here so they are not counted twice.
					queryDescriptionList.put(new Integer(i),
													persistentEventQuery.getEventQueryDescription());
				}
				catch(Exception ex){
					System.out.println(ex);
				}
			}
			else
				System.out.println("Query already in List");
		}

		// Liste der geladenen Queries, Schluessel nach denen des InformationSpace
		for (Enumeration e = QueryList.elements(); e.hasMoreElements(); ) {
			// Numbering carries on from i, which equals list.length at this point, so the keys
			// never collide with those from the first loop. For example, with three stored files
			// of which one is loaded, the first loop uses keys 0 and 2. The loaded query and one
			// unsaved new query then take keys 3 and 4.
			query = (FMEventQuery) e.nextElement();
			queryDescriptionList.put(new Integer(i),
													query.getEventQueryDescription());
			i++;
		}

	// Hashtable enumeration does not follow key order, so callers get the descriptions in no
	// defined order.
	return queryDescriptionList.elements();
	}


}
