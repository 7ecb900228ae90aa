package DE.zenlara.followme.pilotapplication.events;

import java.util.Date;

/******************************************************************************************************************
 * FMProvider																							<br>
 ******************************************************************************************************************
 * Die Klasse FMProvider stellt die Informationen eines Event-Providers zur Verfügung 					<br>
 ******************************************************************************************************************/

public interface FMProviderI{

	/**
	 * Identifier of the event provider that this object describes.
	 */
	public String getProviderID();
	/**
	 * Last-visit date, which setDateLastVisited replaces.
	 */
	public Date getDateLastVisited();
	public void setDateLastVisited(Date lastVisit);


}
