package DE.zenlara.followme.useraccess.device.httpdevice;

/**
 * The HTTP entry point cannot answer a request; it shows the message on its error page.
 */
public class EntryPointException extends Exception {
	public EntryPointException(String msg) {
		super(msg);
	}
}
