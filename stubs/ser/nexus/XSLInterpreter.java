/*
 * Stand-in for ser.nexus.XSLInterpreter, which cannot be had. It is not the real product: an
 * interpreter of the rule dialect the program writes (see MyEvH, sop.ran):
 *   <xsl><rule><root/> template </rule><rule><target-element type="T"/> template </rule></xsl>
 * A template holds literal elements, text and <children/>, which processes the children of the
 * matched element. Attribute values starting with '=' are evaluated by the backend's Script
 * against the matched element; an attribute whose value is null is left out. Source elements
 * without a rule are processed through their children, source text is copied, and text of
 * the style sheet that is only white space is dropped.
 */
package ser.nexus;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import textuality.lark.Attribute;
import textuality.lark.Element;

public class XSLInterpreter {
    Backend backend;
    Element rootRule;
    /** Rule elements by target-element type; a later rule replaces an earlier one. */
    Hashtable rules = new Hashtable();

    public XSLInterpreter(Backend backend) {
	this.backend = backend;
    }

    /** Adds the rules of a style sheet, whose element is "xsl". IMPORT elements are skipped. */
    public void importStyle(Element style) throws ConformityException {
	if (!style.type().equals("xsl"))
	    throw new ConformityException("not a style sheet: <" + style.type() + ">");
	for (Enumeration e = style.children().elements(); e.hasMoreElements(); ) {
	    Object o = e.nextElement();
	    if (!(o instanceof Element) || ((Element) o).type().equals("IMPORT"))
		continue;
	    Element rule = (Element) o;
	    if (!rule.type().equals("rule"))
		throw new ConformityException("not a rule: <" + rule.type() + ">");
	    Element pattern = null;
	    for (Enumeration c = rule.children().elements(); pattern == null && c.hasMoreElements(); ) {
		Object p = c.nextElement();
		if (p instanceof Element)
		    pattern = (Element) p;
	    }
	    if (pattern != null && pattern.type().equals("root"))
		rootRule = rule;
	    else if (pattern != null && pattern.type().equals("target-element")
		     && pattern.attribute("type") != null)
		rules.put(pattern.attribute("type").value(), rule);
	    else
		throw new ConformityException("rule without <root/> or <target-element type=...>");
	}
    }

    /**
     * Writes the result for the tree under root through backend to out. The root rule's
     * children are root itself. expression is not used (v1 passes null).
     */
    public void evaluate(Element root, Backend backend, PrintWriter out, String expression) {
	backend.out = out;
	Vector top = new Vector();
	top.addElement(root);
	if (rootRule != null)
	    template(rootRule.children(), root, top, backend);
	else
	    process(top, backend);
	backend.endDocument();
    }

    void process(Vector nodes, Backend b) {
	for (Enumeration e = nodes.elements(); e.hasMoreElements(); ) {
	    Object o = e.nextElement();
	    if (o instanceof String) {
		b.text((String) o);
		continue;
	    }
	    Element el = (Element) o;
	    Element rule = (Element) rules.get(el.type());
	    if (rule == null)
		process(el.children(), b);
	    else
		template(rule.children(), el, el.children(), b);
	}
    }

    void template(Vector nodes, Element current, Vector children, Backend b) {
	for (Enumeration e = nodes.elements(); e.hasMoreElements(); ) {
	    Object o = e.nextElement();
	    if (o instanceof String) {
		if (((String) o).trim().length() > 0)
		    b.text((String) o);
		continue;
	    }
	    Element t = (Element) o;
	    String type = t.type();
	    if (type.equals("root") || type.equals("target-element"))
		continue;
	    if (type.equals("children")) {
		process(children, b);
		continue;
	    }
	    Vector names = new Vector();
	    Vector values = new Vector();
	    for (Enumeration a = t.attributes().elements(); a.hasMoreElements(); ) {
		Attribute at = (Attribute) a.nextElement();
		String v = at.value();
		if (v.startsWith("="))
		    v = b.script.evaluate(v.substring(1), current);
		if (v == null)
		    continue;
		names.addElement(at.name());
		values.addElement(v);
	    }
	    String[] n = new String[names.size()];
	    String[] v = new String[values.size()];
	    names.copyInto(n);
	    values.copyInto(v);
	    b.startElement(type, n, v);
	    template(t.children(), current, children, b);
	    b.endElement(type);
	}
    }
}
