package sop;

/**
 * funktionen fuer mehrere klassen
 */
public class MyUtils
{

	/**
	 * translate replaces the entities one after another and keeps unknown ones as plain text, e.g.
	 * "K&ouml;ln" becomes "Köln".
	 */
	public String chkname(String n)
	{
		if (n.indexOf("&") != -1)
			n = translate(n);

		return n;
	}

	/**
	 * wandele &auml; etc. nach java-darstellung um
	 */
	private String translate(String n)
	{
		String ausgabe = "";

		int andpos = n.indexOf("&");
		if (andpos > 0)
			ausgabe = n.substring(0, andpos);
		int pos = andpos;

		// An '&' without a later ';' is left as plain text.
		while (pos < n.length() && n.charAt(pos) != ';')
			pos++;
		if (pos == n.length())
			return n;

		String sub = n.substring(andpos, pos + 1);
		String rest = chkname(n.substring(pos + 1));

		if (sub.equals("&auml;"))
			ausgabe += "\u00e4" + rest;
		if (sub.equals("&ouml;"))
			ausgabe += "\u00f6" + rest;
		if (sub.equals("&uuml;"))
			ausgabe += "\u00fc" + rest;
		if (sub.equals("&Auml;"))
			ausgabe += "\u00c4" + rest;
		if (sub.equals("&Ouml;"))
			ausgabe += "\u00d6" + rest;
		if (sub.equals("&Uuml;"))
			ausgabe += "\u00dc" + rest;
		if (sub.equals("&szlig;"))
			ausgabe += "\u00df" + rest;
		if (ausgabe.length() == andpos)
			ausgabe += "&" + chkname(n.substring(andpos + 1));

		return ausgabe;
	}

	/**
	 * gibt den text unveraendert zurueck
	 */
	public String nouml(String n)
	{
		String ausgabe = n;

		return ausgabe;
	}
}
