/*
 * Checked exception that FMQueryManager throws when a query ID is unknown or cannot be loaded.
 */
package DE.zenlara.followme.pilotapplication.events;

public class FMObjectNotFoundException extends Exception{

	/**
	 * Constructor<br>
	 */
	public FMObjectNotFoundException() {
	}
}
