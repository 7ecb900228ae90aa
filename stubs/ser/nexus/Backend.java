/*
 * Stand-in for ser.nexus.Backend, which cannot be had. It is not the real product: the output
 * side of the stand-in XSLInterpreter. A subclass, loaded by name with no arguments, turns the
 * result elements and text into its kind of text on out.
 */
package ser.nexus;

import java.io.PrintWriter;
import java.util.Hashtable;

public abstract class Backend {
    protected Script script;
    protected Hashtable ids;
    /** Set by XSLInterpreter.evaluate before the first call below. */
    protected PrintWriter out;

    /** The script that evaluates attribute values starting with '='. */
    public void setScript(Script script) {
	this.script = script;
    }

    /** The source elements by their id attribute. */
    public void setIDs(Hashtable ids) {
	this.ids = ids;
    }

    public abstract void startElement(String type, String[] names, String[] values);

    public abstract void endElement(String type);

    public abstract void text(String text);

    /** Called once after the last result. */
    public void endDocument() {
    }
}
