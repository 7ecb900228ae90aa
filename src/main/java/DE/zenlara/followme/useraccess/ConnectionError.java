/*
 * Checked exception for connection failures, with or without a message.
 */
package DE.zenlara.followme.useraccess;

public class ConnectionError extends Exception {
	public ConnectionError(String msg) {
		super(msg);
	}
	public ConnectionError() {
		super();
	}
}
