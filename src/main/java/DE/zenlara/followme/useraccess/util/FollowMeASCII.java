package DE.zenlara.followme.useraccess.util;

import ser.nexus.Backend;

/**
 * Writes the result of a style sheet as plain text: the text with its spaces run together and
 * without empty lines, a line ending after rows, paragraphs and headings, a space after table
 * cells, and the value of a form button or field (not of a hidden one). Loaded by name.
 */
public class FollowMeASCII extends Backend {

    /** Elements after which a line ends. */
    static final String LINES = " TR P BR H1 H2 H3 H4 TITLE TABLE DIV LI ";

    StringBuffer line = new StringBuffer();

    public void startElement(String type, String[] names, String[] values) {
	if (!type.equalsIgnoreCase("INPUT"))
	    return;
	String value = null;
	for (int i = 0; i < names.length; i++) {
	    if (names[i].equals("type") && values[i].equalsIgnoreCase("hidden"))
		return;
	    if (names[i].equals("value"))
		value = values[i];
	}
	if (value != null)
	    text(value);
    }

    public void endElement(String type) {
	String t = type.toUpperCase();
	if (LINES.indexOf(" " + t + " ") >= 0)
	    endLine();
	else if (t.equals("TD") || t.equals("TH"))
	    text(" ");
    }

    public void text(String text) {
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    if (c == '\n')
		endLine();
	    else if (!Character.isWhitespace(c))
		line.append(c);
	    else if (line.length() > 0 && line.charAt(line.length() - 1) != ' ')
		line.append(' ');
	}
    }

    public void endDocument() {
	endLine();
    }

    void endLine() {
	String s = line.toString().trim();
	if (s.length() > 0)
	    out.println(s);
	line.setLength(0);
    }
}
