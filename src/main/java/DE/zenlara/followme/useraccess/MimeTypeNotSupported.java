package DE.zenlara.followme.useraccess;

/**
 * A document cannot be given in the asked MIME type. Unchecked: callers of convert do not declare it.
 */
public class MimeTypeNotSupported extends RuntimeException {
	public MimeTypeNotSupported(String msg) {
		super(msg);
	}
	public MimeTypeNotSupported() {
		super();
	}
}
