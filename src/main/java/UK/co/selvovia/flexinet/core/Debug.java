package UK.co.selvovia.flexinet.core;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Debugging printout, keyed by class and package names.
 * The names to trace are listed, comma separated, in the java-property
 * "flexinet.debug"; those whose extended (verbose) printout is wanted too
 * in "flexinet.debugX". A name matches a class and every class in a
 * package below it.<br>
 *
 * Example:<br>
 * Start the program with -Dflexinet.debug=UK.co.selvovia.flexinet.rex
 * and call Debug.trace(this, "This is a debugmessage").
 * Bugs and help messages are always printed on System.err.
 */
public class Debug
{
    /** Indicates, if there is anything to trace */
    public static boolean masterswitch = false;
    private static Vector names = names("flexinet.debug");
    private static Vector namesX = names("flexinet.debugX");

    private static Vector
    names(String property)
    {
	Vector v = new Vector();
	String list = System.getProperty(property);
	if (list == null)
	    return v;
	for (StringTokenizer t = new StringTokenizer(list, ", "); t.hasMoreTokens(); )
	    v.addElement(t.nextToken());
	masterswitch = true;
	return v;
    }

    private static String
    tagName(Object tag)
    {
	if (tag == null) return "unknown source";
	if (tag instanceof Class) return ((Class) tag).getName();
	if (tag instanceof String) return (String) tag;
	return tag.getClass().getName();
    }

    private static boolean
    matches(Vector list, Object tag)
    {
	if (!masterswitch)
	    return false;
	String name = tagName(tag);
	for (int i = 0; i < list.size(); i++)
	{
	    String n = (String) list.elementAt(i);
	    if (name.equals(n) || (name.startsWith(n) && name.charAt(n.length()) == '.'))
		return true;
	}
	return false;
    }

    /** true if messages of <i>tag</i> are printed */
    public static boolean
    tracing(Object tag)
    {
	return matches(names, tag) || matches(namesX, tag);
    }

    /** true if extended messages of <i>tag</i> are printed */
    public static boolean
    tracingX(Object tag)
    {
	return matches(namesX, tag);
    }

    /** show a debugging message, if <i>tag</i> is traced */
    public static void
    trace(Object tag, String msg)
    {
	if (tracing(tag))
	    System.out.println(tagName(tag) + ": " + msg);
    }

    /** show a debugging message with the exception that caused it */
    public static void
    trace(Object tag, String msg, Throwable t)
    {
	if (tracing(tag))
	{
	    System.out.println(tagName(tag) + ": " + msg + ": " + t);
	    t.printStackTrace(System.out);
	}
    }

    /** show an extended (verbose) debugging message */
    public static void
    traceX(Object tag, String msg)
    {
	if (tracingX(tag))
	    System.out.println(tagName(tag) + ": " + msg);
    }

    /** report an internal error; the caller goes on */
    public static void
    bug(String msg)
    {
	System.err.println("BUG: " + msg);
	new Throwable("BUG").printStackTrace();
    }

    /** a warning for the user */
    public static void
    help(String msg)
    {
	System.err.println("HELP: " + msg);
    }

    public static void
    assert_(boolean cond, String msg)
    {
	if (!cond) bug("assertion failed: " + msg);
    }

    public static String
    getThreadID(Thread t)
    {
	return t.getName() + "#" + Integer.toHexString(System.identityHashCode(t));
    }
}
