/*
 * Checked exception thrown when freeing, saving or deleting a query marked "Unlocked".
 */
package DE.zenlara.followme.pilotapplication.events;

public class FMObjectNotLockedException extends Exception{

	/**
	 * Constructor<br>
	 */
	public FMObjectNotLockedException() {
	}
}
