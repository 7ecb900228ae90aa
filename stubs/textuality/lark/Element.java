/*
 * Stand-in for textuality.lark.Element, which cannot be had. It is not the real product: an
 * element of the tree that the stand-in Lark builds.
 */
package textuality.lark;

import java.util.Enumeration;
import java.util.Vector;

public class Element {
    String type;
    Vector attributes = new Vector();
    Vector children = new Vector();

    Element(String type) {
	this.type = type;
    }

    /** The element name, in the case it was written. */
    public String type() {
	return type;
    }

    /** The named attribute, or null when the element has none of that name. */
    public Attribute attribute(String name) {
	for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
	    Attribute a = (Attribute) e.nextElement();
	    if (a.name.equals(name))
		return a;
	}
	return null;
    }

    /** The Attributes in document order. */
    public Vector attributes() {
	return attributes;
    }

    /** Child Elements and text (Strings) in document order. */
    public Vector children() {
	return children;
    }
}
