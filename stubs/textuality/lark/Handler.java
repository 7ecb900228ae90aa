/*
 * Stand-in for textuality.lark.Handler, which cannot be had. It is not the real product: the
 * callbacks the stand-in Lark makes while it parses. The answers are not used.
 */
package textuality.lark;

public class Handler {
    /** A processing instruction: its target, a space and its data. */
    public boolean doPI(Entity entity, String piData) {
	return false;
    }

    public boolean doDoctype(Entity entity, String doctypeName, String publicId) {
	return false;
    }

    /** A start tag, with its attributes; its children are not read yet. */
    public boolean doSTag(Entity entity, Element el) {
	return false;
    }
}
