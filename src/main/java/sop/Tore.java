/*
 * Holds a club name with the minute of each goal, sizing Minuten to Anzahl in dataIn. dataOut
 * writes name, count and minutes one per line in the order dataIn reads them. toString sorts the
 * minutes first, so it reorders the array as a side effect.
 */
package sop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

public final class Tore
{
	/**
	 * Vereinsname
	 */
	public String Name;

	/**
	 * Anzahl der Tore
	 */
	public int Anzahl;

	/**
	 * Minutenfelder
	 */
	public int[] Minuten;

	public void sortmin()
	{
		// Exchange sort into ascending minutes; because b starts at a, each element is also
		// compared with itself, which never swaps.
		for (int a = 0; a < Anzahl - 1; a++)
			for (int b = a; b < Anzahl; b++)
				if (Minuten[a] > Minuten[b])
				{
					int tmp = Minuten[a];
					Minuten[a] = Minuten[b];
					Minuten[b] = tmp;
				}
	}

	/**
	 * Daten in Stringform
	 */
	public String toString()
	{
		sortmin();

		String ausgabe = "    " + Name + "\n";
		ausgabe += "    " + Anzahl + " Tore geschossen\n";

		for (int a = 0; a < Anzahl; a++)
			ausgabe += "    " + Minuten[a] + " Minute\n";

		return ausgabe;
	}

	/**
	 * Daten speichern
	 */
	public void dataOut(PrintWriter p)
	{
		p.println(Name);
		p.println(Anzahl);

		for (int a = 0; a < Anzahl; a++)
			p.println(Minuten[a]);
	}

	/**
	 * Daten einlesen
	 */
	public void dataIn(BufferedReader b) throws IOException
	{
		Name = (b.readLine()).trim();

		Anzahl = (new Integer(b.readLine().trim())).intValue();

		Minuten = new int[Anzahl];

		for (int a = 0; a < Anzahl; a++)
			Minuten[a] = (new Integer(b.readLine().trim())).intValue();
	}

}
