package sop;

/**
 * funktionen fuer mehrere klassen
 */
public class MyUtils
{

	/**
	 * translate replaces only the first entity per pass, so this loops until no '&' remains, e.g.
	 * "K&ouml;ln" becomes "Köln".
	 */
	public String chkname(String n)
	{
		while (n.indexOf("&") != -1)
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

		// Each '&' needs a later ';', otherwise charAt runs past the end and throws.
		while (n.charAt(pos) != ';')
			pos++;

		String sub = n.substring(andpos, pos + 1);

		if (sub.equals("&auml;"))
			ausgabe += "\u00e4" + n.substring(pos + 1);
		if (sub.equals("&ouml;"))
			ausgabe += "\u00f6" + n.substring(pos + 1);
		if (sub.equals("&uuml;"))
			ausgabe += "\u00fc" + n.substring(pos + 1);
		if (sub.equals("&Auml;"))
			ausgabe += "\u00c4" + n.substring(pos + 1);
		if (sub.equals("&Ouml;"))
			ausgabe += "\u00d6" + n.substring(pos + 1);
		if (sub.equals("&Uuml;"))
			ausgabe += "\u00dc" + n.substring(pos + 1);
		if (sub.equals("&szlig;"))
			ausgabe += "\u00df" + n.substring(pos + 1);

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
