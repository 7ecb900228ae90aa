/*
 * Stand-in for textuality.lark.Attribute, which cannot be had. It is not the real product: a
 * name and value pair of a stand-in Element.
 */
package textuality.lark;

public class Attribute {
    String name;
    String value;

    Attribute(String name, String value) {
	this.name = name;
	this.value = value;
    }

    public String name() {
	return name;
    }

    public String value() {
	return value;
    }
}
