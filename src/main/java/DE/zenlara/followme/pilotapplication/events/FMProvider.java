/*
 * Carries an event provider's ID and last-visit date behind FMProviderI. The visit date can be
 * set, but the ID can only be read here.
 */
package DE.zenlara.followme.pilotapplication.events;

import java.util.Date;

// FMProvider definiert den Anbieter der Events

public class FMProvider
	implements FMProviderI{

	private String ProviderID;
	private Date LastVisit;

	public FMProvider(){
	}


	public Date getDateLastVisited(){
		return LastVisit;
	}

	public void setDateLastVisited(Date lastVisit){
		// Stores the given Date reference as it is, including null.
		LastVisit = lastVisit;
	}

	public String getProviderID(){
		return ProviderID;
	}

}
