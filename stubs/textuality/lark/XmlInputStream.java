/*
 * Stand-in for textuality.lark.XmlInputStream, which cannot be had. It is not the real product:
 * the stream the stand-in Lark reads.
 */
package textuality.lark;

import java.io.FilterInputStream;
import java.io.InputStream;

public class XmlInputStream extends FilterInputStream {
    public XmlInputStream(InputStream in) {
	super(in);
    }
}
