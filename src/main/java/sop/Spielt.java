/*
 * Holds one match record of a club: matchday, table position, opponent, goals for and against, a
 * home flag and home and away counters. toString renders every field as an indented German line.
 * dataOut and dataIn write and read the same fields one per line in one fixed order, so a record
 * written by dataOut reads back correctly only while both sequences stay in step.
 */
package sop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Unter "spielt" wird ein Spiel verstanden.
 */
public class Spielt
{
	/**
	 * Spieltag
	 */
	public int Spieltag;

	/**
	 * Platz am Spieltag
	 */
	public int Platz;

	/**
	 * gegen wen gespielt wurde
	 */
	public String Gegner;

	/**
	 * wieviel Tore geschossen
	 */
	public int Fuer;

	/**
	 * wieviel Tore kassiert
	 */
	public int Gegen;

	/**
	 * war es ein Spiel zuhause
	 */
	public boolean Heim;

	/**
	 * wieviel Tore zuhause geschossen
	 */
	public int HeimTore;

	/**
	 * wieviel Tore zuhause kassiert
	 */
	public int HeimGegen;

	/**
	 * wieviel Spiele zuhause
	 */
	public int HeimSpiele;

	/**
	 * wieviel Siege zuhause
	 */
	public int HeimGew;

	/**
	 * wieviel Unentschieden zuhause
	 */
	public int HeimUn;

	/**
	 * wieviel Niederlagen zuhause
	 */
	public int HeimVer;

	/**
	 * wieviel Tore auswaerts geschossen
	 */
	public int AuswTore;

	/**
	 * wieviel Tore auswaerts kassiert
	 */
	public int AuswGegen;

	/**
	 * wieviel Spiele auswaerts
	 */
	public int AuswSpiele;

	/**
	 * wieviel Siege auswaerts
	 */
	public int AuswGew;

	/**
	 * wieviel Unentschieden auswaerts
	 */
	public int AuswUn;

	/**
	 * wieviel Niederlagen auswaerts
	 */
	public int AuswVer;

	/**
	 * Daten in Stringform
	 */
	public String toString()
	{
		String ausgabe = "    " + Spieltag + ". Spieltag\n";
		ausgabe += "    " + Platz + ". Platz\n";
		ausgabe += "    " + Gegner + " als Gegner\n";
		ausgabe += "    " + Fuer + " Tore geschossen\n";
		ausgabe += "    " + Gegen + " Tore kassiert\n";

		if (Heim)
			ausgabe += "    zuhause gespielt\n";
		else
			ausgabe += "    ausw\u00e4rts gespielt\n";

		ausgabe += "    " + HeimTore + " Tore zuhause geschossen\n";
		ausgabe += "    " + HeimGegen + " Tore zuhause kassiert\n";
		ausgabe += "    " + HeimSpiele + " Heimspiele\n";
		ausgabe += "    " + HeimGew + " Spiele zuhause gewonnen\n";
		ausgabe += "    " + HeimUn + " Spiele zuhause unentschieden\n";
		ausgabe += "    " + HeimVer + " Spiele zuhause verloren\n";
		ausgabe += "    " + AuswTore + " Tore ausw\u00e4rts geschossen\n";
		ausgabe += "    " + AuswGegen + " Tore ausw\u00e4rts kassiert\n";
		ausgabe += "    " + AuswSpiele + " Ausw\u00e4rtsspiele\n";
		ausgabe += "    " + AuswGew + " Spiele ausw\u00e4rts gewonnen\n";
		ausgabe += "    " + AuswUn + " Spiele ausw\u00e4rts unentschieden\n";
		ausgabe += "    " + AuswVer + " Spiele ausw\u00e4rts verloren\n";

		return ausgabe;
	}

	/**
	 * Daten speichern
	 */
	public void dataOut(PrintWriter p)
	{
		// Writes eighteen values, one per line, in exactly the order dataIn reads them; adding or
		// moving a field needs the same change in dataIn.
		p.println(Spieltag);
		p.println(Platz);

		// println of a null opponent writes the text "null", which dataIn would later read back as
		// the name.
		p.println(Gegner);

		p.println(Fuer);
		p.println(Gegen);

		// The boolean is written as true or false, which dataIn parses back with Boolean.
		p.println(Heim);
		p.println(HeimTore);
		p.println(HeimGegen);
		p.println(HeimSpiele);
		p.println(HeimGew);
		p.println(HeimUn);
		p.println(HeimVer);
		p.println(AuswTore);
		p.println(AuswGegen);
		p.println(AuswSpiele);
		p.println(AuswGew);
		p.println(AuswUn);
		p.println(AuswVer);
	}

	/**
	 * Daten einlesen
	 */
	public void dataIn(BufferedReader b) throws IOException
	{
		// Each line is trimmed before parsing, so surrounding spaces are allowed; a non-numeric
		// line throws NumberFormatException, and an early end of input makes readLine return null,
		// which fails at trim.
		Spieltag = (new Integer(b.readLine().trim())).intValue();
		Platz = (new Integer(b.readLine().trim())).intValue();

		// Only the ends are trimmed, so an opponent name keeps its inner spaces.
		Gegner = (b.readLine()).trim();

		Fuer = (new Integer(b.readLine().trim())).intValue();
		Gegen = (new Integer(b.readLine().trim())).intValue();

		// Boolean parsing gives true only for the text true in any letter case; any other line,
		// such as 1, gives false.
		Heim = (new Boolean(b.readLine().trim())).booleanValue();

		HeimTore = (new Integer(b.readLine().trim())).intValue();
		HeimGegen = (new Integer(b.readLine().trim())).intValue();
		HeimSpiele = (new Integer(b.readLine().trim())).intValue();
		HeimGew = (new Integer(b.readLine().trim())).intValue();
		HeimUn = (new Integer(b.readLine().trim())).intValue();
		HeimVer = (new Integer(b.readLine().trim())).intValue();
		AuswTore = (new Integer(b.readLine().trim())).intValue();
		AuswGegen = (new Integer(b.readLine().trim())).intValue();
		AuswSpiele = (new Integer(b.readLine().trim())).intValue();
		AuswGew = (new Integer(b.readLine().trim())).intValue();
		AuswUn = (new Integer(b.readLine().trim())).intValue();
		AuswVer = (new Integer(b.readLine().trim())).intValue();
	}
}
