package DE.zenlara.followme.useraccess;

/**
 * A document refers to another document that it cannot give.
 */
public class DocumentNotFound extends Exception {
	public DocumentNotFound(String msg) {
		super(msg);
	}
	public DocumentNotFound() {
		super();
	}
}
