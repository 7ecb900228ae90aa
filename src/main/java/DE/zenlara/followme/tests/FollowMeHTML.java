package DE.zenlara.followme.tests;

import ser.nexus.Backend;

/**
 * Writes the result of a style sheet as HTML text. Loaded by name by the fax and http devices.
 */
public class FollowMeHTML extends Backend {

    /** HTML elements that have no end tag. */
    static final String EMPTY = " IMG INPUT BR HR META LINK ";

    public void startElement(String type, String[] names, String[] values) {
	out.print("<" + type);
	for (int i = 0; i < names.length; i++)
	    out.print(" " + names[i] + "=\"" + escape(values[i]) + "\"");
	out.print(">");
    }

    public void endElement(String type) {
	if (EMPTY.indexOf(" " + type.toUpperCase() + " ") < 0)
	    out.print("</" + type + ">");
    }

    public void text(String text) {
	out.print(escape(text));
    }

    static String escape(String s) {
	StringBuffer b = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '&')
		b.append("&amp;");
	    else if (c == '<')
		b.append("&lt;");
	    else if (c == '>')
		b.append("&gt;");
	    else if (c == '"')
		b.append("&quot;");
	    else
		b.append(c);
	}
	return b.toString();
    }
}
