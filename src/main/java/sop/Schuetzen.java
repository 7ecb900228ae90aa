/*
 * Holds scorer names with their goal minutes in two parallel arrays sized by init, which must run
 * before set, sort or the getters.
 */
package sop;

public class Schuetzen
{
	private String[] Name;
	private int[] Minute;
	public int Anzahl;

	public void init(int a)
	{
		Name = new String[a];
		Minute = new int[a];

		Anzahl = a;
	}

	public void set(int num, String n, int m)
	{
		Name[num] = n;
		Minute[num] = m;
	}

	public void sort()
	{
		// Exchange sort by name, ignoring a leading "ET"; name and minute are swapped together so
		// each pair stays matched.
		for (int a = 0; a < Anzahl - 1; a++)
		{
			String n1;

			if (Name[a].startsWith("ET"))
				n1 = Name[a].substring(2);
			else
				n1 = Name[a];

			for (int b = a + 1; b < Anzahl; b++)
			{
				String n2;

				if (Name[b].startsWith("ET"))
					n2 = Name[b].substring(2);
				else
					n2 = Name[b];

				if (n1.compareTo(n2) > 0)
				{
					int tmpm = Minute[a];
					Minute[a] = Minute[b];
					Minute[b] = tmpm;

					String tmpn = Name[a];
					Name[a] = Name[b];
					Name[b] = tmpn;

					// n1 is recomputed because position a now holds the smaller name.
					if (Name[a].startsWith("ET"))
						n1 = Name[a].substring(2);
					else
						n1 = Name[a];
				}
			}
		}
	}

	public int Minute(int num)
	{
		return Minute[num];
	}

	public String Name(int num)
	{
		return Name[num];
	}
}
