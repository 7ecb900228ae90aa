/*
 * Stand-in for the XML parser textuality.lark.Lark, which cannot be had. It is not the real
 * product: a facade over the JDK's SAX parser with the members XMLXSLconverter calls.
 */
package textuality.lark;

import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.ext.LexicalHandler;

public class Lark {
    boolean buildTree;
    boolean saveText;

    /** Whether readXML links the elements into a tree and returns its root. */
    public void buildTree(boolean b) {
	buildTree = b;
    }

    /** Whether text is kept in the tree as String children. */
    public void saveText(boolean b) {
	saveText = b;
    }

    /**
     * Parses the stream, telling handler of each processing instruction (target and data in one
     * string), document type and start tag. Element names keep their case.
     *
     * @return the document element, or null when no tree is built
     */
    public Element readXML(final Handler handler, XmlInputStream in) throws Exception {
	final Entity entity = new Entity();
	final Stack open = new Stack();
	final Element[] root = new Element[1];
	final StringBuffer text = new StringBuffer();

	class Events extends DefaultHandler implements LexicalHandler {
	    void flushText() {
		if (text.length() > 0 && saveText && buildTree && !open.empty())
		    ((Element) open.peek()).children.addElement(text.toString());
		text.setLength(0);
	    }
	    public void startElement(String uri, String local, String qName, Attributes atts) {
		flushText();
		Element el = new Element(qName);
		for (int i = 0; i < atts.getLength(); i++)
		    el.attributes.addElement(new Attribute(atts.getQName(i), atts.getValue(i)));
		if (open.empty())
		    root[0] = el;
		else if (buildTree)
		    ((Element) open.peek()).children.addElement(el);
		open.push(el);
		handler.doSTag(entity, el);
	    }
	    public void endElement(String uri, String local, String qName) {
		flushText();
		open.pop();
	    }
	    public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	    }
	    public void ignorableWhitespace(char[] ch, int start, int length) {
		text.append(ch, start, length);
	    }
	    public void processingInstruction(String target, String data) {
		flushText();
		handler.doPI(entity, data.length() == 0 ? target : target + " " + data);
	    }
	    public void startDTD(String name, String publicId, String systemId) {
		handler.doDoctype(entity, name, publicId);
	    }
	    public void endDTD() {}
	    public void startEntity(String name) {}
	    public void endEntity(String name) {}
	    public void startCDATA() {}
	    public void endCDATA() {}
	    public void comment(char[] ch, int start, int length) {}
	}

	Events events = new Events();
	org.xml.sax.XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
	reader.setContentHandler(events);
	reader.setProperty("http://xml.org/sax/properties/lexical-handler", events);
	reader.parse(new org.xml.sax.InputSource(in));
	return buildTree ? root[0] : null;
    }
}
