/*
 * Checked exception that FMQueryManager throws when a query ID is already locked.
 */
package DE.zenlara.followme.pilotapplication.events;

public class FMObjectLockedException extends Exception{

	/**
	 * Constructor<br>
	 */
	public FMObjectLockedException() {
	}
}
